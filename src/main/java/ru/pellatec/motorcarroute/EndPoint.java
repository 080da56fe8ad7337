/*
 * Holds one end of a route and the way it was given: picked on the map, found by search, or the
 * user's current location. Its position, in offset EPSG:3395 coordinates, is worked out on request
 * from that method. It reads the stored point, queries the database for a found item's label
 * position, or converts the location service's best fix. A position can be frozen so later calls
 * return that value. toString gives a readable name and caches database lookups until clearCache
 * runs.
 */
package ru.pellatec.motorcarroute;

import android.content.res.Resources;
import android.graphics.PointF;
import android.util.Log;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.GeometryLabelPositionByGeoobjectId;
import ru.pellatec.impl.queries.GeometryLabelPositionByOrganizationId;
import ru.pellatec.impl.queries.OrganizationByIdQuery;
import ru.pellatec.impl.queries.factory.GeoobjectWithoutGeometryByGeoobjectIdQuery;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.route.Stopping;
import ru.pellatec.system.Location;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.system.location.LocationService;
import ru.pellatec.view.EPSGConverter;

public class EndPoint implements Serializable {
	
	public enum Type {
		START,
		FINISH
	}

	public enum SpecifyMethod {
		PICK_ON_MAP,
		SEARCH,
		MY_LOCATION
	}
	
	/**
	 * Labels read from app resources when the class loads. refreshStringResources reads them
	 * again, so toString shows the current values.
	 */
	private static String MY_LOCATION;
	
	private static String NOT_SPECIFIED;

	private static LocationService getLocationService() {
		return Mobile4geo.getLocationService();
	}

	public static void refreshStringResources() {
		Resources resources = Mobile4geo.getAppContext().getResources();

		MY_LOCATION = resources.getString(R.string.my_loc);
		NOT_SPECIFIED = resources.getString(R.string.not_specified);
	}

	static {
		refreshStringResources();
	}
	
	private SpecifyMethod method;
	
	private Location locationEPSG3395;
	
	private FoundCategory.Type foundItemCategoryType;
	
	private boolean isSpecified;

	private long foundItemId;
	
	private String cachedAddressOrStreetName;
	
	private String cachedOrganizationName;
	
	private String cachedNearestLocation;
	
	/**
	 * True only when freezeLocation managed to resolve a position. While true, getLocationEPSG3395
	 * returns the frozen copy whatever the method is.
	 */
	private boolean isLocationFreezed;
	
	private Location freezedLocationEPSG3395;
	
	public EndPoint(SpecifyMethod method, Location locationEPSG3395, FoundCategory.Type foundItemCategoryType,
			long foundItemId, boolean isSpecified, boolean isLocationFreezed, Location freezedLocationEPSG3395) {
		this.method = method;
		this.locationEPSG3395 = locationEPSG3395;
		this.foundItemCategoryType = foundItemCategoryType;
		this.foundItemId = foundItemId;
		this.isSpecified = isSpecified;
		this.isLocationFreezed = isLocationFreezed;
		this.freezedLocationEPSG3395 = freezedLocationEPSG3395;
	}
	
	public void clearCache() {
		cachedAddressOrStreetName = null;
		cachedOrganizationName = null;
		cachedNearestLocation = null;
	}
	
	public EndPoint(SpecifyMethod method, double x, double y, FoundCategory.Type foundItemCategoryType,
			long foundItemId, boolean isSpecified, boolean isLocationFreezed, Location freezedLocationEPSG3395) {
		this(method, new Location(x, y), foundItemCategoryType, foundItemId, isSpecified, isLocationFreezed, freezedLocationEPSG3395);
	}
	
	public EndPoint() {
		this(null, null, null, 0, false, false, null);
	}
	
	public EndPoint(boolean isSpecified) {
		this(null, null, null, 0, isSpecified, false, null);
	}
	
	public EndPoint(EndPoint endPoint) {
		// Copies field values only: the Location objects are shared with the source, and the
		// cached names start empty.
		this(endPoint.method, endPoint.locationEPSG3395, endPoint.foundItemCategoryType, endPoint.foundItemId, endPoint.isSpecified, endPoint.isLocationFreezed, endPoint.freezedLocationEPSG3395);
	}
	
	public SpecifyMethod getMethod() {
		return method;
	}

	public void setMethod(SpecifyMethod method) {
		this.method = method;
	}
	
	/**
	 * Fills out and returns true when a position is known. It returns false, leaving out untouched
	 * or partly written, when the current location is unavailable, when no branch matches the
	 * method or category, or when any lookup throws.
	 */
	public boolean getLocationEPSG3395(Location out) {
		try {
			if (isLocationFreezed) {
				out.setX(freezedLocationEPSG3395.x());
				out.setY(freezedLocationEPSG3395.y());
				return true;
			}
			if (method == SpecifyMethod.MY_LOCATION) {
				if (!getLocationService().isUserLocationAvailable()) {
					return false;
				}
				getMyLocation(out);
				return true;
			}
	
			if (method == SpecifyMethod.PICK_ON_MAP) {
				out.setX(locationEPSG3395.x());
				out.setY(locationEPSG3395.y());
				return true;
			}
	
			if (method == SpecifyMethod.SEARCH) {
				// Only address, street and organization results have a database position; any
				// other category falls through to false.
				if (foundItemCategoryType == FoundCategory.Type.ADDRESS || foundItemCategoryType == FoundCategory.Type.STREET) {
					getAddressOrStreetLocation(out);
					return true;
				} else if (foundItemCategoryType == FoundCategory.Type.ORGANIZATION) {
					getOrganizationLocation(out);
					return true;
				}
			}
		} catch (Throwable e) {
			Log.w("4geo", "Unable to get location EPSG3395, cause: " + e.getMessage());
			Log.d("4geo", e.getMessage(), e);
		}

		return false;
	}

	private void getMyLocation(Location out) {
		android.location.Location location = getLocationService().getCurrentBestLocation();
		// Converts latitude and longitude to EPSG:3395, then adds WorldOffset. That puts the
		// result in the same shifted frame that toString undoes for picked points.
		double[] xy = EPSGConverter.epsg4326To3395(location.getLatitude(), location.getLongitude());
		out.setX(xy[0] + WorldOffset.x());
		out.setY(xy[1] + WorldOffset.y());
	}

	private void getAddressOrStreetLocation(Location out) {
		PointF position = DatabaseHelper.executeOne(new GeometryLabelPositionByGeoobjectId(foundItemId));
		out.setX(position.x);
		out.setY(position.y);
	}

	private void getOrganizationLocation(Location out) {
		PointF position = DatabaseHelper.executeOne(new GeometryLabelPositionByOrganizationId(foundItemId));
		out.setX(position.x);
		out.setY(position.y);
	}

	public void setLocationEPSG3395(Location location) {
		this.locationEPSG3395 = location;
	}

	public boolean isSpecified() {
		return isSpecified;
	}

	public void setSpecified(boolean isSpecified) {
		this.isSpecified = isSpecified;
	}
	
	public long getFoundItemId() {
		return foundItemId;
	}
	
	public void setFoundItemId(long foundItemId) {
		this.foundItemId = foundItemId;
	}
	
	public FoundCategory.Type getFoundItemCategoryType() {
		return foundItemCategoryType;
	}
	
	public void setFoundItemCategoryType(FoundCategory.Type foundItemCategoryType) {
		this.foundItemCategoryType = foundItemCategoryType;
	}

	@Override
	public String toString() {
		// An unspecified point always shows the not-specified label, whatever else is stored.
		if (!isSpecified) {
			return NOT_SPECIFIED;
		}

		if (method == SpecifyMethod.MY_LOCATION) {
			return MY_LOCATION;
		} else if (method == SpecifyMethod.SEARCH) {
			if (foundItemCategoryType == FoundCategory.Type.ORGANIZATION) {
				// Queried once per cache lifetime; after clearCache the next call queries again.
				if(cachedOrganizationName == null) {
					cachedOrganizationName = DatabaseHelper.executeOne(new OrganizationByIdQuery(String.valueOf(foundItemId))).getName();
				}
				return cachedOrganizationName;
			} else if (foundItemCategoryType == FoundCategory.Type.STREET || foundItemCategoryType == FoundCategory.Type.ADDRESS) {
				if(cachedAddressOrStreetName == null) {
					cachedAddressOrStreetName = DatabaseHelper.executeOne(new GeoobjectWithoutGeometryByGeoobjectIdQuery(foundItemId)).getAddress();
				}
				return cachedAddressOrStreetName;
			}
		} else if (method == SpecifyMethod.PICK_ON_MAP) {
			// Subtracts WorldOffset to recover the unshifted coordinates. These are used to find
			// the nearest geo-object and for the GPS-string fallback.
			Location location = new Location((float) locationEPSG3395.x() - WorldOffset.x(), (float) locationEPSG3395.y() - WorldOffset.y());

			if(cachedNearestLocation == null) {
				Geoobject geoobjectNearestToLocation = NearestGeoobjectFinder.find(location);
				if (geoobjectNearestToLocation == null) {
					cachedNearestLocation = location.toGPSString();
				} else {
					cachedNearestLocation = getGeoobjectStringRepresentation(geoobjectNearestToLocation, location);
				}
			}
			return cachedNearestLocation;
		}

		// Reached for a null method, or for a search result whose category has no name lookup.
		return "";
	}
	
	
	
	private String getGeoobjectStringRepresentation(Geoobject geoobject, Location location) {
		// A route station is named with the stopping label plus the stop's name. An object with a
		// blank address falls back to the GPS string of the picked location.
		if(geoobject.getDtype().equals("RouteStation")) {
			return String.format("%s %s", Mobile4geo.getAppContext().getString(R.string.stopping), new Stopping(geoobject.getId()).getName());
		} else if(StringUtils.isBlank(geoobject.getAddress())) {
			return location.toGPSString();
		} else {
			return geoobject.getAddress();
		}
	}



	@Override
	public boolean equals(Object object) {
		// Compares only locationEPSG3395. Two points with equal stored locations but different
		// methods or found items are equal, and so are two points whose locations are both null.
		if (!(object instanceof EndPoint))
			return false;

		Location otherLocation = ((EndPoint)object).locationEPSG3395;
		return locationEPSG3395 == null ? otherLocation == null : locationEPSG3395.equals(otherLocation);
	}

	public void freezeLocation() {
		this.freezedLocationEPSG3395 = new Location();
		// The frozen copy is a new Location filled by the current resolution. The flag becomes
		// true only if that resolution succeeded.
		this.isLocationFreezed = getLocationEPSG3395(freezedLocationEPSG3395);
	}

	public void setFreezedLocation(Location freezedLocationEPSG3395) {
		// Replaces the frozen position without changing the flag, so it takes effect only while a
		// freeze is in place.
		this.freezedLocationEPSG3395  = freezedLocationEPSG3395;
	}
	
}
