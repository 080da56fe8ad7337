/*
 * Header for a selected stop: its name as the title line, then a fixed label line, then, when it
 * has routes, a framed route count. The noun after the count is one of three strings, picked by
 * the count.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.route.Stopping;
import ru.pellatec.system.StringsToolKit;
import ru.pellatec.view.impl.selection.SelectionState;

public final class StoppingHeaderSelectionDisplayer extends CommonHeaderSelectionDisplayer {

	public StoppingHeaderSelectionDisplayer(SelectionState selectionState, Context context) {
		super(selectionState, context);
	}

	@Override
	public void displayWholeTextOn(ViewGroup containerViewGroup) {
		// The cast relies on the factory choosing this class only for the RouteStation type.
		Stopping stopping = (Stopping) getDisplayedSelection().getConcreteSelectedGeoobject();
		// Nothing is shown for a missing stop or a blank name, so the label and count never appear
		// without the name.
		if ((stopping != null) && (!StringUtils.isBlank(stopping.getName()))) {
			containerViewGroup.addView(constructTextView(stopping.getName()));
			containerViewGroup.addView(constructTextView(Mobile4geo.getStringResource(R.string.stopping)));
			// With zero routes the dropdown line is skipped; with 3 routes the text is "3 "
			// followed by whichever of the three route strings the helper picks for 3.
			if (stopping.getRoutesCount() > 0) {
				displayDropdownAlikeText(
						containerViewGroup,
						stopping.getRoutesCount()
								+ " "
								+ StringsToolKit.constructCorrectStringForNumber(stopping.getRoutesCount(), Mobile4geo
										.getAppContext().getString(R.string.route1), Mobile4geo.getAppContext()
										.getString(R.string.route2), Mobile4geo.getAppContext().getString(
										R.string.route3)));
			}
		}
	}

	@Override
	public void displayBriefTextOn(ViewGroup containerViewGroup) {
		// короткий текст совпадает с полным;
		displayWholeTextOn(containerViewGroup);
	}

}
