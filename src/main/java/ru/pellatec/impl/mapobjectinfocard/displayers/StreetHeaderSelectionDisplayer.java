/*
 * Header for a selected street: its address, then its type name, each line added only when it is
 * not blank; the brief text is the same as the whole text.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.view.impl.selection.SelectionState;

final class StreetHeaderSelectionDisplayer extends CommonHeaderSelectionDisplayer {

	StreetHeaderSelectionDisplayer(SelectionState selectionState, Context context) {
		super(selectionState, context);
	}

	@Override
	public void displayWholeTextOn(ViewGroup containerViewGroup) {
		Geoobject selectedObject = getDisplayedSelection().getSelectedGeoobject();
		if (selectedObject != null) {
			String geoobjectAddress = selectedObject.getAddress();
			if (!StringUtils.isBlank(geoobjectAddress)) {
				// Whichever non-blank line comes first becomes the bold title, so a blank address
				// makes the type name the title.
				containerViewGroup.addView(constructTextView(geoobjectAddress));
			}
			String geoobjectTypeName = selectedObject.getGeoobjectTypeName();
			if (!StringUtils.isBlank(geoobjectTypeName)) {
				containerViewGroup.addView(constructTextView(geoobjectTypeName));
			}
		}
	}

	@Override
	public void displayBriefTextOn(ViewGroup containerViewGroup) {
		displayWholeTextOn(containerViewGroup);
	}

}
