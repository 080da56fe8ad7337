/*
 * Sends each touch event to a ScaleGestureDetector first. The event goes on to the GestureDetector
 * only if no scale gesture has been seen in the current stroke.
 */
package ru.pellatec.view.impl.gestures.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import ru.pellatec.view.impl.gestures.MapViewGestureDetector;

class FroyoMapViewGestureDetector implements MapViewGestureDetector
{
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	
	/**
	 * Stays true from the first scaled event until the final ACTION_UP. The one-finger events left
	 * over after a pinch therefore do not turn into scrolls or taps.
	 */
	private boolean actionWasProcessedByScaleGestureDetector = false;
	
	@TargetApi(8)
	public FroyoMapViewGestureDetector(Context context, FroyoGesturesHandler gesturesHandler)
	{
		gestureDetector = new GestureDetector(gesturesHandler);
		scaleGestureDetector = new ScaleGestureDetector(context, gesturesHandler);
	}
	
	@TargetApi(8)
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleGestureDetector.onTouchEvent(event);
		
		if (scaleGestureDetector.isInProgress() || 
			actionWasProcessedByScaleGestureDetector)
		{
			actionWasProcessedByScaleGestureDetector = true;
			
			// The unmasked comparison matches only the last finger lifting; pointer-up events of
			// other fingers keep the flag set.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				actionWasProcessedByScaleGestureDetector = false;
			}
			return true;
		}
		
		return gestureDetector.onTouchEvent(event);
	}
}
