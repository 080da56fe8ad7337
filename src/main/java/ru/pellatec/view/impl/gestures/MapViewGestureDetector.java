/*
 * Single entry point that receives raw touch events and reports whether they were consumed.
 */
package ru.pellatec.view.impl.gestures;

import android.view.MotionEvent;

public interface MapViewGestureDetector
{
	public boolean onTouchEvent(MotionEvent event);
}
