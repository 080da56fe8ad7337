/*
 * Draws one arrow per drawable pin, held inside the canvas edges and rotated by an angle chosen
 * from the edge or corner it is held against. Each pin is mapped to screen space through the
 * matrix, clamped, given an angle, then drawn with a translate and rotate that is reset after
 * every arrow. Bounds queries return empty rectangles, so the arrows take no space in any layout
 * that reads them.
 */
package ru.pellatec.view.impl.pins.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.render.MatrixEx;

public final class ArrowPinsDrawer implements PinsDrawer {

	@Override
	public Rect[] calculateBoundsFor(final List<Pin> pins, final MatrixEx matrix) {
		final Rect[] result = new Rect[pins.size()];
		// Every slot points to this one empty Rect, so all pins report zero-size bounds.
		final Rect rect = new Rect();
		for (int i = 0; i < pins.size(); i++) {
			result[i] = rect;
		}
		return result;
	}

	@Override
	public Rect[] calculateMinimumBoundsFor(final List<Pin> pins,
			final MatrixEx matrix) {
		return calculateBoundsFor(pins, matrix);
	}

	@Override
	public void draw(final Canvas canvas, final MatrixEx matrix,
			final List<Pin> pins, final Pin pressedPin) {
		final Drawable arrow = Mobile4geo.getAppContext().getResources()
				.getDrawable(R.drawable.pin_arrow);
		// A recycled bitmap can no longer be drawn, so no arrow is drawn at all in that case.
		if (arrow instanceof BitmapDrawable
				&& ((BitmapDrawable) arrow).getBitmap().isRecycled()) {
			return;
		}
		final int arrowHalfWidth = arrow.getIntrinsicWidth() / 2;
		final int arrowHalfHeight = arrow.getIntrinsicHeight() / 2;
		// Centring the bounds on the origin lets translate put the arrow's middle on the clamped
		// point and lets rotate turn it about that middle.
		arrow.setBounds(-arrowHalfWidth, -arrowHalfHeight, arrowHalfWidth,
				arrowHalfHeight);
		// Corner zones reach a tenth of the canvas size in from each edge; an arrow that falls
		// into one gets a diagonal angle.
		final int heightScanRange = canvas.getHeight() / 10;
		final int widthScanRange = canvas.getWidth() / 10;
		final int canvasRight = canvas.getWidth() - arrowHalfWidth;
		final int canvasBottom = canvas.getHeight() - arrowHalfHeight;
		final Set<Integer> drawedSet = new HashSet<Integer>();
		for (final Pin pin : pins) {
			if (!pin.isDrawable()) {
				continue;
			}
			final float[] coordinates = matrix.map(pin.getX(), pin.getY());
			int x = (int) coordinates[0];
			int y = (int) coordinates[1];
			// clamp the arrow to the screen edge and turn it towards the pin
			int degree = 0;
			if (x < arrowHalfWidth) {
				x = arrowHalfWidth;
				degree = 180;
			}
			if (x > canvasRight) {
				x = canvasRight;
				degree = 0;
			}
			if (y < arrowHalfHeight) {
				y = arrowHalfHeight;
				degree = -90;
			}
			if (y > canvasBottom) {
				y = canvasBottom;
				degree = 90;
			}
			// The corner checks run after the edge checks and override their angle. Example: on an
			// 800x480 canvas with a 40x40 arrow, a pin mapped to (900, 10) is clamped to (780, 20)
			// with -90, then x > 700 and y < 68 turn it to -45.
			if (x > canvasRight - widthScanRange
					&& y < arrowHalfHeight + heightScanRange) {
				degree = -45;
			}
			if (x > canvasRight - widthScanRange
					&& y > canvasBottom - heightScanRange) {
				degree = 45;
			}
			if (x < arrowHalfWidth + widthScanRange
					&& y < arrowHalfHeight + heightScanRange) {
				degree = -135;
			}
			if (x < arrowHalfWidth + widthScanRange
					&& y > canvasBottom - heightScanRange) {
				degree = 135;
			}
			// After clamping, the key width*y+x is different for each point inside the canvas, so
			// pins that land on the same pixel produce a single arrow.
			if (!drawedSet.contains(canvas.getWidth() * y + x)) {
				canvas.translate(x, y);
				canvas.rotate(degree);
				arrow.draw(canvas);
				// Resetting to the identity matrix makes the next translate and rotate start from
				// the canvas origin.
				canvas.setMatrix(null);
				drawedSet.add(canvas.getWidth() * y + x);
			}
		}
	}
}
