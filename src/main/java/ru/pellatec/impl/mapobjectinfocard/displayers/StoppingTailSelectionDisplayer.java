/*
 * Tail for a selected stop: switches the card to the stop fragment and hands it the selection.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.support.v4.app.FragmentActivity;

import ru.pellatec.impl.mapobjectinfocard.StoppingFragment;
import ru.pellatec.view.impl.selection.SelectionState;

final class StoppingTailSelectionDisplayer implements SelectionTailDisplayer {

	private final SelectionState selectionState;
	private final FragmentActivity activity;

	public StoppingTailSelectionDisplayer(SelectionState selectionState, FragmentActivity activity) {
		this.selectionState = selectionState;
		this.activity = activity;
	}

	@Override
	public void display() {
		// The fragment is selected before the null check, so the card switches to the stop view
		// even when no geoobject is selected and nothing is filled in.
		StoppingFragment fragment = (StoppingFragment) InfoCardSelector.selectView(InfoCardSelector.Stopping, activity);
		if (selectionState.getSelectedGeoobject() != null) {
			fragment.display(selectionState);
		}
	}

}
