/*
 * Shared base for map geometries: subclasses supply ids, width, type, path and label data, and the
 * final methods here turn them into an envelope, a drawn path and a placed label. The label
 * methods do nothing, or give an empty rect, unless hasLabel holds.
 */
package ru.pellatec.spatial.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import ru.pellatec.stream.Path;

abstract class AbstractGeometry {

	protected final float DEFAULT_WIDTH = 1f;

	AbstractGeometry() {

	}

	public abstract long getLayerId();

	public abstract long getId();

	public abstract long getGeoobjectId();

	public abstract float getWidth();

	public abstract byte getType();

	public abstract Path getPath();

	public abstract Float getLabelPositionX();

	public abstract Float getLabelPositionY();

	public abstract String getLabelString();

	/**
	 * An absent path gives the empty rect (0,0,0,0); otherwise the float bounds are rounded edge
	 * by edge.
	 */
	public final Rect computeEnvelope() {
		final Rect envelopeRect = new Rect();
		final RectF envelopeRectF = new RectF();
		final Path path = getPath();

		if (path != null) {
			final android.graphics.Path androidPath = path.androidPath();
			androidPath.computeBounds(envelopeRectF, true);
			RectToolkit.set(envelopeRect, envelopeRectF);

		}
		return envelopeRect;
	}

	public final void draw(Canvas canvas, Paint paint) {
		if (getPath() != null) {
			final android.graphics.Path androidPath = getPath().androidPath();
			canvas.drawPath(androidPath, paint);
		}
	}

	public final void labelBounds(Canvas canvas, Paint paint, float[] matrix,
			Rect rect) {
		if (hasLabel()) {
			// Only matrix[0] and matrix[2] scale and shift x, and matrix[4] and matrix[5] scale
			// and shift y; e.g. x 10 with scale 2 and shift 5 gives 25.
			final float labelPositionX = getLabelPositionX() * matrix[0]
					+ matrix[2];
			final float labelPositionY = getLabelPositionY() * matrix[4]
					+ matrix[5];

			final String string = getLabelString();
			paint.getTextBounds(string, 0, string.length(), rect);

			final int x = (int) labelPositionX;
			final int y = (int) labelPositionY;
			// Text bounds are relative to the baseline origin, so this centres the text on x and
			// puts its baseline at y; width 40 at x 25 starts at 5.
			rect.offset(x - rect.width() / 2, y);
		} else {
			rect.setEmpty();
		}
	}

	public final boolean hasLabel() {
		return getLabelPositionX() != null && getLabelPositionY() != null
				&& getLabelString() != null;
	}

	public final void drawLabel(Canvas canvas, Paint paint, float[] matrix) {
		if (hasLabel()) {
			final float labelPositionX = getLabelPositionX() * matrix[0]
					+ matrix[2];
			final float labelPositionY = getLabelPositionY() * matrix[4]
					+ matrix[5];

			canvas.drawText(getLabelString(), labelPositionX, labelPositionY,
					paint);
		}
	}

}
