package ru.pellatec.view.impl.selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pellatec.view.MapView;

public final class SelectionDetectingNotificator {
	private final List<SelectionDetectorListener> listeners =
			new CopyOnWriteArrayList<SelectionDetectorListener>();
	
	/**
	 * Notifies listeners about 'select' operation.
	 * @return <code>true</code> if listener stops propagation of notify event.
	 */
	boolean notifyListenersAbout(SelectionState selectionState) {
		// @todo перемесить отсюда эту строчку
		MapView.getMarker().dropPin();
		
		// Listeners run in priority order and the first to return true stops the rest.
		for (SelectionDetectorListener listener : listeners) {
			if (listener.onSelectionDetected(selectionState, selectionState.getContext())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Add listener of select operation.
	 * Does not allow duplicates.
	 * @param listener - listener to be notified of select operation.
	 */
	public synchronized void addListener(SelectionDetectorListener listener) {
		// The list is rebuilt and replaced whole so iterations in progress see the old order; the
		// sort is stable, so equal priorities keep insertion order.
		if (!listeners.contains(listener)) {
			List<SelectionDetectorListener> new_listeners = new ArrayList<SelectionDetectorListener>(listeners);

			new_listeners.add(listener);
			Collections.sort(new_listeners, new Comparator<SelectionDetectorListener>() {
				@Override
				public int compare(SelectionDetectorListener left, SelectionDetectorListener right) {
					// Only HIGHT before LOW is ordered; all other pairs compare equal.
					if (right.getSelectionDetectingPriority() == SelectionDetectorListener.Priority.LOW &&
							left.getSelectionDetectingPriority() == SelectionDetectorListener.Priority.HIGHT) {
						return -1;
					}

					if (left.getSelectionDetectingPriority() == SelectionDetectorListener.Priority.LOW &&
							right.getSelectionDetectingPriority() == SelectionDetectorListener.Priority.HIGHT) {
						return +1;
					}

					return 0;
				}});

			listeners.clear();
			listeners.addAll(new_listeners);
		}
	}
	
	/**
	 * Removes registered listener of select operation.
	 */
	public synchronized void removeListener(SelectionDetectorListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Removes all registered listener of select operation.
	 */
	public synchronized void removeAllListeners() {
		listeners.clear();
	}
}
