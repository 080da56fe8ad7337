/*
 * Turns Android tap, fling, scroll, long-press and pinch callbacks into view-port moves and scale
 * changes, then notifies the registered GesturesHandlerListener objects. Screen points are
 * converted to map units through ViewTransformation or WorldTransformation and the ratio of the
 * current view size to the map data size. Pinch handling needs onPinchStarted before onPinchMoved,
 * because the stored span is the baseline for every scale step. A long press opens the end-point
 * picker only after processLongPress is true. While it is false, a long press just sets it and
 * returns.
 */
package ru.pellatec.view.impl.gestures;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.SpecifyEndPointFragment;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.MapData;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.ViewTransformation;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;

public abstract class GesturesHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	/**
	 * Span changes of this size or less, in touch pixels, are ignored by onPinchMoved, so tiny
	 * finger movements do not rescale the view.
	 */
	private static final int MINIMUM_SPAN = 2;
	
	/**
	 * Pushes each pinch step slightly further in its own direction: a ratio above 1 is multiplied
	 * by it, and a ratio of 1 or below is divided by it.
	 */
	private static final float PINCH_SCALE_FACTOR = 1.01f;
	private static final float DEFAULT_ZOOM_IN_SCALE = 0.75f;
	
	/**
	 * Half the side, in screen units, of the square searched around a single tap;
	 * onSingleTapConfirmed converts it to world units before building the rectangle.
	 */
	private static final int PROTRUSION_FROM_EVENT_CENTER = 30; 
	
	/**
	 * Finger distance at the last applied pinch step. It is updated only when a step is applied,
	 * so small moves add up until they exceed MINIMUM_SPAN.
	 */
	private float oldSpan;
		
	private final ViewPort viewPort;
	private final MapData mapData;
	private final List<GesturesHandlerListener> listeners;
	/**
	 * Gate for onLongPress. onPinchMoved clears it, so the long press that follows a pinch only
	 * re-arms the gate instead of opening the picker.
	 */
	private boolean processLongPress;
	private SpecifyEndPointFragment specifyEndPointFragment;
	
	public GesturesHandler(ViewPort viewPort, MapData mapData)
	{
		this.viewPort = viewPort;
		this.mapData = mapData;
		listeners = new ArrayList<GesturesHandlerListener>(2);
		processLongPress = false;
		specifyEndPointFragment = new SpecifyEndPointFragment();
	}
	
	public boolean isProcessLongPress()
	{
		return processLongPress;
	}

	public void setProcessLongPress(boolean processLongPress)
	{
		this.processLongPress = processLongPress;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		
		viewPort.scale(DEFAULT_ZOOM_IN_SCALE);
		for (GesturesHandlerListener listener : listeners)
		{
			listener.onZoom();
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		
		// The tap is mapped back to surface space, then to map coordinates by offsetting from the
		// view's left and bottom edges. The y value is subtracted from the bottom, so surface y
		// and map y run in opposite directions.
		float[] pointInSurface = ViewTransformation.invertPoint(e.getX(), e.getY());
		
		ImmutableRectShell currentView = viewPort.getCurrentView();
		float maptopLatX = currentView.left() + pointInSurface[0] * scaleX;
		float maptopLatY = currentView.bottom() - pointInSurface[1] * scaleY;
		
		// Example: with a world scale of 2, the selection box reaches 60 units on each side of the
		// tap point.
		final int protrusionFromEventCenterInWorldCoordinates = (int)(PROTRUSION_FROM_EVENT_CENTER * getWorldScale());

		Rect rect = new Rect(
						(int)maptopLatX - protrusionFromEventCenterInWorldCoordinates,
						(int)maptopLatY - protrusionFromEventCenterInWorldCoordinates,
						(int)maptopLatX + protrusionFromEventCenterInWorldCoordinates,
						(int)maptopLatY + protrusionFromEventCenterInWorldCoordinates);
		

		MapView.getGeometrySelectionDetector().detectSelection(MapView.getActivity(), rect, e);
		
		return true;
	}
	
	private float getScaleY()
	{
		// Map units per map data unit vertically; for example, a current view 2000 tall over map
		// data 1000 tall gives 2.
		return (float) viewPort.getCurrentView().height() / mapData.getHeight();
	}

	private float getScaleX()
	{
		return (float) viewPort.getCurrentView().width() / mapData.getWidth();
	}

	private float getWorldScale()
	{
		// World distance covered by one screen unit, read from the radius the inverse world
		// transform gives a unit circle.
		return WorldTransformation.inverse().mapRadius(1.0f);
	}

	@Override
	public synchronized boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		for (GesturesHandlerListener listener : listeners)
		{
			listener.onFling();
		}
		

		// Fling velocity is scaled to map units and divided by 10 to give the total animated
		// offset. Only x is negated, because map y already runs opposite to screen y. Example:
		// velocityX 1000 with scaleX 2 gives an offset of -200.
		float maptopOffsetX = - getScaleX() * velocityX / 10.0f;
		float maptopOffsetY = getScaleY() * velocityY / 10.0f;
		
		ViewPortAnimation animation = new ViewPortAnimation();
		animation.setOffsetX((int)maptopOffsetX);
		animation.setOffsetY((int)maptopOffsetY);
		animation.setInterpolation(new DecelerateInterpolator());
		
		MapView.getViewPort().getAnimator().start(animation);
		
		return true;
	}

    @Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	@Override
	public synchronized boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// The distances are the finger movement since the previous scroll event; they are
		// converted to surface units before being scaled to map units.
		float[] pointInSurface = ViewTransformation.invertDistance(distanceX, distanceY);
			
		for (GesturesHandlerListener listener : listeners)
		{
			listener.onScroll();
		}
		
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		
		int offsetX = Math.round(pointInSurface[0] * scaleX);
		int offsetY = Math.round(pointInSurface[1] * scaleY);
		
		// Slow drags can round to zero on both axes; in that case the view neither moves nor
		// redraws.
		if ((offsetX != 0) || (offsetY != 0))
		{
			viewPort.offsetCurrentView(offsetX, -offsetY);
			RenderControl.invalidate();
		}
		
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLongPress(MotionEvent e)
	{
		if (!processLongPress)
		{
			processLongPress = true;
			return;
		}

		// The screen point goes through the inverse world transform, then the global WorldOffset
		// is added to get the absolute coordinates of the picked end point.
		float[] inverseMapDataCoordinates = WorldTransformation.inverse().map(e.getX(), e.getY());
		EndPoint endPoint = new EndPoint(
				EndPoint.SpecifyMethod.PICK_ON_MAP,
				inverseMapDataCoordinates[0] + WorldOffset.x(),
				inverseMapDataCoordinates[1] + WorldOffset.y(),
				null, 0L, true, false, null);
		// The same fragment instance, created in the constructor, is reused and re-shown for every
		// accepted long press.
		specifyEndPointFragment.setEndPoint(endPoint);
		specifyEndPointFragment.show(MapActivity.getManager(), "tag");
		
	}

	public void addListener(GesturesHandlerListener listener)
	{
		listeners.add(listener);
	}

	public void onPinchStarted(float span)
	{
		oldSpan = span;
	
		for (GesturesHandlerListener listener : listeners)
		{
			listener.onZoomStarted();
		}
	}
	
	public void onPinchMoved(float span)
	{
		// Any pinch step disarms the long-press gate, even one too small to rescale.
		setProcessLongPress(false);
		
		if (Math.abs(oldSpan - span) <= GesturesHandler.MINIMUM_SPAN)
		{
			return ;
		}
		
		// Ratio of the previous span to the current one. Spreading the fingers from 200 to 250
		// gives 0.8, which is divided by 1.01 to about 0.792 before being passed to
		// viewPort.scale.
		float scaleFactor = oldSpan / span;
		if (scaleFactor >  1.0f)
			scaleFactor *= PINCH_SCALE_FACTOR;
		else
			scaleFactor /= PINCH_SCALE_FACTOR;
		
		viewPort.scale(scaleFactor);
		
		for (GesturesHandlerListener listener : listeners)
		{
			listener.onZoom();
		}
		
		// The baseline moves only after a step is applied, so the next ratio is measured from this
		// span.
		oldSpan = span;
	}
	
	public void onPinchEnded()
	{
		for (GesturesHandlerListener listener : listeners)
		{
			listener.onZoomEnded();
		}
	}
	
}
