/*
 * Holds an unchanging snapshot of one UI state: the viewport position and height, the selection
 * and the info-card expansion.
 */
package ru.pellatec.mapactivity;

import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.view.impl.selection.SelectionState;

final class UiSelection {
	
	private final float viewPortHeight;
	
	private final float viewPortX;
	
	private final float viewPortY;
	
	private final SelectionState selectionState;
	
	private final MovementBehaviorController.Expansion infoCardExpansion;
	
	UiSelection(float viewPortHeight, float viewPortX, float viewPortY,
			SelectionState selectionState, MovementBehaviorController.Expansion infoCardExpansion) {
		
		this.viewPortHeight = viewPortHeight;
		this.viewPortX = viewPortX;
		this.viewPortY = viewPortY;
		// The selection is wrapped in a new SelectionState here and again in
		// getSelectionStateCopy, so the stored instance is never handed out to callers.
		this.selectionState = new SelectionState(selectionState);
		this.infoCardExpansion = infoCardExpansion;
	}

	float getViewPortHeight() {
		
		return viewPortHeight;
	}

	float getViewPortX() {
		
		return viewPortX;
	}

	float getViewPortY() {
		
		return viewPortY;
	}

	SelectionState getSelectionStateCopy() {
		
		return new SelectionState(selectionState);
	}

	MovementBehaviorController.Expansion getExpansion() {
		
		return infoCardExpansion;
	}
}
