/*
 * Declares one callback that takes a selection state, activity, rectangle and touch event and
 * returns a boolean.
 */
package ru.pellatec.view.impl.render;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;

import ru.pellatec.view.impl.selection.SelectionState;

public interface SelectionStateClickConsumer {

	public boolean consumeClick(SelectionState state, Activity activity, Rect rect, MotionEvent event);
}
