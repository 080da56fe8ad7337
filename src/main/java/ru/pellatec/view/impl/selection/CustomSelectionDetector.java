/*
 * Builds a selection state with the caller's generator and passes it to the listeners; returns
 * null when a listener stops propagation, and the state otherwise.
 */
package ru.pellatec.view.impl.selection;

import android.content.Context;

public final class CustomSelectionDetector {
	private final SelectionDetectingNotificator notificator;
	
	public CustomSelectionDetector(SelectionDetectingNotificator notificator) {
		this.notificator = notificator;
	}
	
	public SelectionState detectSelection(Context context, CustomSelectionGenerator generator) {
		SelectionState state = generator.generate(context);
		
		if (notificator.notifyListenersAbout(state)) {
			return null;
		}
		
		return state;
	}
}
