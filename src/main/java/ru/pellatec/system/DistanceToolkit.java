/*
 * Sorts found items by distance from an origin and turns distances into integers and text. sort
 * orders items by squared planar distance and puts items without a location last. getDistance
 * returns a scaled Euclidean distance, or INVALID_DISTANCE when there is no location. humanize
 * formats a distance with a localized meters or kilometers unit.
 */
package ru.pellatec.system;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.search.FoundItem;

/**
 * Utility for distance operations.
 *
 */
public final class DistanceToolkit {

	public static final int INVALID_DISTANCE = -1;

	private DistanceToolkit() {
		//non instantiated
	}

	public static void sort(List<FoundItem> items, final Location originLocation) {
		Collections.sort(items, new Comparator<FoundItem>() {
			@Override
			public int compare(FoundItem foundItem1,
					FoundItem foundItem2) {
				return DistanceToolkit.compare(foundItem1.getLocation(),
						foundItem2.getLocation(), originLocation);
			}
		});
	}

	/**
	 * Compares squared distances, which gives the same order as true distances without taking
	 * square roots. A missing location counts as Double.MAX_VALUE, and two missing locations
	 * compare equal.
	 */
	private static int compare(Location location1, Location location2, Location from) {
		if (location1 == null && location2 == null) {
			return 0;
		}

		double distance1 = location1 == null ? Double.MAX_VALUE : Math.pow(location1.x()-from.x(),2)
				+ Math.pow(location1.y()-from.y(),2);
		double distance2 = location2 == null ? Double.MAX_VALUE : Math.pow(location2.x()-from.x(),2)
				+ Math.pow(location2.y()-from.y(),2);

		if (distance1 > distance2) {
			return 1;
		} else if (distance2 > distance1) {
			return -1;
		} else {
			return 0;
		}
	}

	public static int getDistance(FoundItem foundItem, Location location) {
		Location foundItemLocation = foundItem.getLocation();
		if (foundItemLocation != null) {
			// scales map units to meters
			int result = (int) (Math.hypot((foundItemLocation.x() - location.x()), (foundItemLocation.y() - location.y())) * 0.5775862336158752);
			return result ;
		} else {
			return INVALID_DISTANCE;
		}
	}

	public static CharSequence humanize(int distance) {
		Context context = Mobile4geo.getAppContext();
		// Exactly 1000 is still shown in meters. Larger values are truncated by integer division,
		// so 2500 becomes "2" followed by the km string.
		if (distance > 1000) {
			int distanceInKms = distance/1000;
			return distanceInKms + " " + context.getString(R.string.km);
		} else {
			return distance + " " + context.getString(R.string.meters);
		}
	}
}
