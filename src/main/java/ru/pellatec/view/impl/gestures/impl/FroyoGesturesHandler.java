/*
 * Feeds ScaleGestureDetector begin, step and end callbacks into the shared pinch methods of
 * GesturesHandler, passing the detector's current finger span each time. Pinch zoom therefore
 * follows the same scaling rules as the hand-made detector used on older devices.
 */
package ru.pellatec.view.impl.gestures.impl;

import android.annotation.TargetApi;
import android.view.ScaleGestureDetector;

import ru.pellatec.view.MapData;
import ru.pellatec.view.impl.gestures.GesturesHandler;
import ru.pellatec.view.viewport.ViewPort;

@TargetApi(8)
class FroyoGesturesHandler extends GesturesHandler implements ScaleGestureDetector.OnScaleGestureListener
{
	public FroyoGesturesHandler(ViewPort viewPort, MapData mapData)
	{
		super(viewPort, mapData);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		onPinchMoved(detector.getCurrentSpan());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		onPinchStarted(detector.getCurrentSpan());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		onPinchEnded();
	}

}
