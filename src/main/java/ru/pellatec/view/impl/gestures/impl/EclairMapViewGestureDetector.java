/*
 * Detects two-finger pinches by hand from pointer events and forwards everything else to the
 * platform GestureDetector, which calls back into the same handler.
 */
package ru.pellatec.view.impl.gestures.impl;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ru.pellatec.view.impl.gestures.GesturesHandler;
import ru.pellatec.view.impl.gestures.MapViewGestureDetector;

class EclairMapViewGestureDetector implements MapViewGestureDetector
{
	private GestureDetector gestureDetector;
	private GesturesHandler gesturesHandler;
	
	private boolean pinchMode = false;
	
	public EclairMapViewGestureDetector(GesturesHandler gesturesHandler)
	{
		gestureDetector = new GestureDetector(gesturesHandler);
		this.gesturesHandler = gesturesHandler;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			// Outside pinch mode this case falls through to the up cases, where pinchMode is still
			// false, so the move reaches gestureDetector.
			case MotionEvent.ACTION_MOVE:
				if (pinchMode)
				{
					gesturesHandler.onPinchMoved(getCurrentSpan(event));
					return true;
				}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (pinchMode)
				{
					gesturesHandler.onPinchEnded();
					pinchMode = false;
					return true;
				}
				break;

			// A second finger down starts a pinch, and move events go to onPinchMoved until any
			// finger lifts.
			case MotionEvent.ACTION_POINTER_DOWN:
				gesturesHandler.onPinchStarted(getCurrentSpan(event));
				pinchMode = true;
				return true;

			default:
				break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	private float getCurrentSpan(MotionEvent event)
	{
		// Distance between the first two pointers. It is called only on pointer-down or during
		// pinch mode, when two pointers exist.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
