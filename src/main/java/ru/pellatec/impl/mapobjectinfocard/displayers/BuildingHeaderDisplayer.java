/*
 * Builds the header text of the info card for a building. The lines are the address, the building
 * name, optionally the type and floor count, an area line, and an organization count. The brief
 * form drops only the type-and-floors line. The area line runs two database queries on every
 * display call, and both counts use a helper that picks one of three word forms by number.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.DistrictNameByBuildingIdQuery;
import ru.pellatec.impl.queries.TownNameByGeoobjectIdQuery;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GeoobjectToolKit;
import ru.pellatec.system.Scaler;
import ru.pellatec.system.StringsToolKit;
import ru.pellatec.view.impl.selection.SelectionState;

final class BuildingHeaderDisplayer extends CommonHeaderSelectionDisplayer {
	final float sizeScale;

	BuildingHeaderDisplayer(SelectionState selectedGeoobject, Context context) {
		super(selectedGeoobject, context);

		sizeScale = Scaler.getScale(context);
	}

	@Override
	public void displayBriefTextOn(ViewGroup containerLayout) {
		SelectionState displayedSelectionState = getDisplayedSelection();
		Geoobject geoobject = displayedSelectionState.getSelectedGeoobject();
		if (geoobject != null)
		{
			displayMainTitle(containerLayout, geoobject);
			displayArea(containerLayout, geoobject);
			// getOrganizationsText returns null when no organizations are selected; that null is
			// passed straight to displayDropdownAlikeText.
			displayDropdownAlikeText(containerLayout, getOrganizationsText(displayedSelectionState));
		}
	}

	private String getOrganizationsText(SelectionState displayedSelectionState) {
		List<Long> ids = displayedSelectionState.getSelectedOrganizations();
		// A null or empty id list yields null rather than a zero count.
		if (ids != null && ids.size() > 0) {
			int n = ids.size();

			// Passes n with singular and two plural word forms, and the helper picks the one
			// matching n. The result is prefixed with the number and a space, so 5 ids give "5 "
			// followed by the form chosen for 5.
			String orgString =
					StringsToolKit.constructCorrectStringForNumber(n,
							Mobile4geo.getAppContext().getString(R.string.organization),
							Mobile4geo.getAppContext().getString(R.string.organizations2),
							Mobile4geo.getAppContext().getString(R.string.organizations)
					);

			return String.valueOf(n) + " " + orgString;
		}

		return null;
	}

	@Override
	public void displayWholeTextOn(ViewGroup containerLayout) {
		SelectionState displayedSelectionState = getDisplayedSelection();
		Geoobject geoobject = displayedSelectionState.getSelectedGeoobject();
		if (geoobject != null)
		{
			displayMainTitle(containerLayout, geoobject);
			displaySecondaryTitle(containerLayout, geoobject);
			displayArea(containerLayout, geoobject);
			displayDropdownAlikeText(containerLayout, getOrganizationsText(displayedSelectionState));
		}
	}

	private void displayMainTitle(ViewGroup containerLayout, Geoobject geoobject) {
		displayAddress(containerLayout, geoobject);

		displayBuildingName(containerLayout, geoobject);
	}

	private void displaySecondaryTitle(ViewGroup containerLayout, Geoobject geoobject) {
		String text = new String();
		// Records whether the type name went in, so the ", " separator appears only when both
		// parts exist.
		boolean containsFirst = false;

		if (!StringUtils.isBlank(geoobject.getGeoobjectTypeName())) {
			text += geoobject.getGeoobjectTypeName();
			containsFirst = true;
		}

		// Floors are added only when configuration allows them and the count is positive. A type
		// name with 3 floors gives the name, ", ", "3 " and the floor word chosen for 3; with no
		// type name, the result is just the floor part.
		if (Configuration.isNumberOfFloorsAllowedToBeShown()) {
			int floors = geoobject.getFloor();
			if (floors > 0) {
				if (containsFirst) {
					text += ", ";
				}

				text += getFloorsString(floors);
			}
		}

		// No view is added when neither the type nor the floors produced text.
		if (!StringUtils.isBlank(text)) {
			containerLayout.addView(constructTextView(text));
		}
	}

	private String getFloorsString(int floors) {
		return String.valueOf(floors) + " " +
				StringsToolKit.constructCorrectStringForNumber(floors,
						Mobile4geo.getAppContext().getString(R.string.floor1),
						Mobile4geo.getAppContext().getString(R.string.floor2),
						Mobile4geo.getAppContext().getString(R.string.floor3));
	}

	private void displayAddress(ViewGroup containerLayout, Geoobject geoobject) {
		String address = GeoobjectToolKit.getCompleteAddressOf(geoobject);

		if (!StringUtils.isBlank(address)) {
			containerLayout.addView(constructTextView(address));
		}
	}

	private void displayBuildingName(ViewGroup containerLayout, Geoobject geoobject) {
		if (!StringUtils.isBlank(geoobject.getGeoobjectName())) {
			containerLayout.addView(constructTextView(geoobject.getGeoobjectName()));
		}
	}

	private void displayArea(ViewGroup containerLayout, Geoobject geoobject) {
		String areaName = getBuildingAddress(geoobject);
		// getBuildingAddress always returns a non-null string, so checking the length is enough.
		if (areaName.length() > 0) {
			containerLayout.addView(constructTextView(areaName));
		}
	}

	/**
	 * Joins up to three parts with ", ". The parts are the post index when it is non-zero, the
	 * town from a query, and the district followed by a district word. For example, index 123456
	 * with town T and no district gives "123456, T".
	 */
	private String getBuildingAddress(Geoobject geoobject) {
		String result = new String();
		boolean previousPartExists = false;

		// postindex
		if (geoobject.getPostIndex() != 0) {
			result += String.valueOf(geoobject.getPostIndex());
			previousPartExists = true;
		}

		// towns
		String townName = DatabaseHelper.executeOne(new TownNameByGeoobjectIdQuery(
				geoobject.getId(),
				"Building"
		),String.class);
		if (!StringUtils.isBlank(townName)) {
			if (previousPartExists) {
				result += ", ";
			}
			result += townName;
			previousPartExists = true;
		}

		// district (raion)
		String districtName = DatabaseHelper.executeOne(new DistrictNameByBuildingIdQuery(geoobject.getId()), String.class);
		if (!StringUtils.isBlank(districtName)) {
			if (previousPartExists) {
				result += ", ";
			}
			result += districtName + " " + Mobile4geo.getAppContext().getString(R.string.distr);
		}

		return result;
	}
}
