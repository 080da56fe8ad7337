/*
 * Draws the selection marker drawable on top of the map at a stored map position. When a selection
 * is detected, it takes that position from the selected pin, from the centre of a route station's
 * envelope, or from the tapped base point. It then shows itself and requests a redraw, and render
 * converts the position to screen space through MatrixEx.
 */
package ru.pellatec.view.marker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.TopRender;
import ru.pellatec.view.impl.selection.SelectionDetectorListener;
import ru.pellatec.view.impl.selection.SelectionState;

public class MapMarker extends TopRender implements SelectionDetectorListener {

	private float x;
	private float y;

	private Pin selectedPin;

	private boolean displayed;

	private boolean notifiable = true;

	@Override
	public void render(Canvas canvas, MatrixEx matrixEx) {
		Resources res = Mobile4geo.getAppContext().getResources();
		if (res == null || !displayed) {
			return;
		}

		Drawable marker = res.getDrawable(R.drawable.selection_marker);

		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();

		// x and y are map coordinates, mapped through the current matrix on every render.
		float[] values = matrixEx.map(x, y);

		marker.setBounds(0, 0, width, height);
		canvas.translate(originX(width, values[0]), originY(height, values[1]));
		marker.draw(canvas);
		// Resets the canvas to the identity matrix, undoing the translate for whatever draws next.
		canvas.setMatrix(null);
	}

	/**
	 * Anchors the drawable's bottom centre on the point: a 40×60 marker at screen (100, 200) is
	 * drawn from (80, 140).
	 */
	private float originX(float width, float x) {
		return x - width / 2;
	}

	private float originY(float height, float y) {
		return y - height;
	}

	@Override
	public boolean onSelectionDetected(SelectionState selectionState,
			Context context) {
		// When not notifiable, the marker keeps its last position and visibility, and the method
		// returns false as on every path.
		if (!notifiable) {
			return false;
		}
		Geoobject geoobject = selectionState.getSelectedGeoobject();

		if (selectedPin != null) {
			x = selectedPin.getX();
			y = selectedPin.getY();
		} else if (geoobject != null
				&& geoobject.getDtype().equals("RouteStation")) {
			Rect rect = selectionState.getSelectedEnvelope();
			// Uses integer arithmetic, so left 3 and right 8 give 5 before the value is stored as
			// float.
			x = (rect.left + rect.right) / 2;
			y = (rect.top + rect.bottom) / 2;
		} else {
			x = selectionState.getBasePointX();
			y = selectionState.getBasePointY();
		}

		show();
		RenderControl.invalidate();

		return false;
	}

	@Override
	public Priority getSelectionDetectingPriority() {
		return Priority.HIGHT;
	}

	public void show() {
		displayed = true;
	}

	public void hide() {
		displayed = false;
	}

	/**
	 * Replacing a different pin re-enables the old pin's drawable flag and disables the new one's.
	 * With no previous pin, the new pin is left untouched, and dropPin only restores the old one.
	 */
	public void setSelectedPin(Pin pin) {
		if (selectedPin != null && selectedPin != pin) {
			selectedPin.setDrawable(true);
			if (pin != null) {
				pin.setDrawable(false);
			}
		}

		selectedPin = pin;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isPinSelected() {
		return selectedPin != null;
	}

	public void dropPin() {
		setSelectedPin(null);
	}

	public boolean isNotifiable() {
		return notifiable;
	}

	public void setNotifiable(boolean notifiable) {
		this.notifiable = notifiable;
	}

}
