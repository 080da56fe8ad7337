package ru.pellatec.view.impl.selection;

import android.content.Context;

/**
 * Supplies a selection state not tied to a map geometry, for CustomSelectionDetector.
 */
public interface CustomSelectionGenerator {
	/**
	 * Generates selection state.
	 * @return state
	 */
	public SelectionState generate(Context context);
}
