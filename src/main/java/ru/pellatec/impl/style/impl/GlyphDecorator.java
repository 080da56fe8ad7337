/*
 * Draws each gathered geometry's label string as text in screen space, centred on its path's
 * bounds and rotated by a per-geometry angle. render collects the geometries and clears the canvas
 * matrix so the text is not scaled by the world transform. It then calls renderGlyphs with the
 * world matrix values, restores the old matrix and marks the layer rendered. One static paint is
 * shared by every instance.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class GlyphDecorator extends AbstractLayerDecorator {

	private static final int ALPHA_CHANNEL_VALUE = 255;

	private static final float TEXT_TRANSFORMATION = 19.044775f;

	/**
	 * Shared by all instances; renderGlyphs overwrites its text size on every call.
	 */
	private static final Paint FONT_PAINT = new Paint();
	static {
		FONT_PAINT.setARGB(ALPHA_CHANNEL_VALUE, 0, 0, 0);
		FONT_PAINT.setStyle(Paint.Style.FILL);
		FONT_PAINT.setAntiAlias(true);
		FONT_PAINT.setTextAlign(Align.LEFT);
	}

	/**
	 * Radians-to-degrees factor, because Canvas.rotate takes degrees.
	 */
	private static final float TO_GRAD = 180f / (float)Math.PI;

	@Override
	public Cap getPaintStrokeCap() {
		return Cap.BUTT;
	}

	@Override
	public void render(LayerDecoratorPaintingData data) {
		StyledLayer layer = data.getLayer();
		Canvas canvas = data.getCanvas();
		RectCachedList dirtyRects = data.getDirtyRects();
		float viewHeight = data.getViewHeight();
		LayersRenderingState layerRenderingState = data.getLayerRenderingState();

		gatherGeometries(layer, dirtyRects, layerRenderingState);

		Matrix oldMatrix = canvas.getMatrix();
		canvas.setMatrix(null);
		renderGlyphs(viewHeight, layer, canvas, WorldTransformation.matrix().values());
		canvas.setMatrix(oldMatrix);

		layerRenderingState.markAsRendered();
	}

	private void renderGlyphs(float viewHeight, StyledLayer layer, Canvas canvas, float[] matrixValues) {

		// Text grows with the x scale entry: a value of 2 gives 2 * 19.044775 = 38.08955.
		FONT_PAINT.setTextSize(matrixValues[0] * TEXT_TRANSFORMATION);

		for (Long geometryId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryId);
			if (reusableGeometry.hasLabel() && reusableGeometry.getPath() != null) {
				String labelString = reusableGeometry.getLabelString();
				Float labelPositionX = reusableGeometry.getLabelPositionX();
				if (labelString != null && labelString.length() != 0) {
					// Maps the centre of the path's bounds to screen using the x and y scale and
					// translation entries, and moves the origin there.
					canvas.translate(reusableGeometry.getPath().centerX() * matrixValues[0] + matrixValues[2], reusableGeometry.getPath().centerY() * matrixValues[4] + matrixValues[5]);
					canvas.rotate(labelPositionX * TO_GRAD);
					float offset = FONT_PAINT.getTextSize() / 4;
					canvas.translate(offset, offset);
					canvas.drawText(labelString, 0, 0, FONT_PAINT);
					// Resets to identity so the next label's translations and rotation do not
					// stack on this one's.
					canvas.setMatrix(null);
				}
			}
		}
	}

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		// Labels report no extent beyond the geometry envelope.
		return 0;
	}
}
