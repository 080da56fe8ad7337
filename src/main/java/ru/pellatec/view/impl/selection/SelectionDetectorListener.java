package ru.pellatec.view.impl.selection;

import android.content.Context;

/**
 * Listener of the 'select' operation.
 * Allow to stop notifying other listeners.
 */
public interface SelectionDetectorListener {
	public enum Priority {
		LOW,
		HIGHT
	}
	
	/**
	 * Returning true stops other listeners from being notified.
	 */
	boolean onSelectionDetected(SelectionState selectionState, Context context);
	
	Priority getSelectionDetectingPriority();
}
