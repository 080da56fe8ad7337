/*
 * Highlights only the selected geometries of a layer, with a round-capped stroke in the layer fill
 * colour at full alpha. When nothing is selected it neither queries nor draws, but it still marks
 * the layer rendered. The stroke width is either a fixed 10 or two screen units, depending on the
 * current scale. The same width is reported as the protrusion.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class ForcedLayerDecorator extends AbstractLayerDecorator {

	private static final int ALPHA_CHANNEL_VALUE = 255;
	private final Paint paint = new Paint();
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	private static final int NORMAL_STROKE_WIDTH = 10;
	private static final int SMALL_STROKE_WIDTH = 2;

	@Override
	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.ROUND;
	}

	@Override
	public void render(LayerDecoratorPaintingData layerData) {

		final long[] selectedIds = layerData.getSelectedGeometriesIds();
		final LayersRenderingState layerRenderingState = layerData.getLayerRenderingState();

		if (selectedIds.length > 0) {

			final StyledLayer layer = layerData.getLayer();
			final Canvas canvas = layerData.getCanvas();
			final RectCachedList dirtyRects = layerData.getDirtyRects();

			gatherGeometries(layer, dirtyRects, layerRenderingState);
			paint.setARGB(ALPHA_CHANNEL_VALUE, Color.red(layer.getFillColor()), Color.green(layer.getFillColor()), Color.blue(layer.getFillColor()));
			paint.setStrokeWidth(calculateStrokeWidth());

			for (Long geometryInnerId : geometriesInnerIds) {
				// Selection is checked on the geometry id looked up from the inner id. Unselected
				// geometries are therefore never loaded into reusableGeometry.
				if (geometryIsSelected(layer.getGeometryIdBy(geometryInnerId), selectedIds)) {
					layer.reuse(reusableGeometry, geometryInnerId);
					reusableGeometry.draw(canvas, paint);
				}
			}
		}
		layerRenderingState.markAsRendered();
	}

	private boolean geometryIsSelected(long geomId, long[] selectedIds) {
		for (long id : selectedIds) {
			if (id == geomId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		return calculateStrokeWidth();
	}

	private float calculateStrokeWidth() {
		// ratio is world units per screen unit, mapRadius(10) / 10. When 10 / ratio is below 2,
		// that is when ratio is above 5, the width becomes 2 screen units expressed in world
		// units; otherwise it is a fixed 10. For example, mapRadius(10) = 100 gives ratio 10, 1 <
		// 2, and width 20, while mapRadius(10) = 20 gives ratio 2, 5 >= 2, and width 10.
		final float WidthAtFarScale = WorldTransformation.inverse().mapRadius(NORMAL_STROKE_WIDTH);
		final float ratio = WidthAtFarScale / NORMAL_STROKE_WIDTH;
		if (NORMAL_STROKE_WIDTH / ratio < SMALL_STROKE_WIDTH) {
			return SMALL_STROKE_WIDTH * ratio;
		} else {
			return NORMAL_STROKE_WIDTH ;
		}
	}
}
