/*
 * Draws each gathered line geometry as two parallel copies, shifted sideways by the geometry width
 * on either side. Both copies use the layer fill colour at full alpha with a fixed, round-capped
 * stroke width of 5. The shift is perpendicular to the straight chord from the path's first point
 * to its last. It is computed with a shared PathMeasure and returned in a shared PointF. The
 * length of that shift is also reported as the protrusion beyond the geometry envelope.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.stream.Path;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class BridgeDecorator extends AbstractLayerDecorator {

	private static final int ALPHA_CHANNEL_VALUE = 255;

	private final Paint paint = new Paint();
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * getOffsetFor returns this same instance, so any later call overwrites a value still being
	 * held.
	 */
	private final PointF reusablePoint = new PointF();
	private final PathMeasure reusablePathMeasure  = new PathMeasure();

	@Override
	public void render(LayerDecoratorPaintingData layerData) {

		final StyledLayer layer = layerData.getLayer();
		final Canvas canvas = layerData.getCanvas();
		final RectCachedList dirtyRects = layerData.getDirtyRects();
		final LayersRenderingState layerRenderingState = layerData.getLayerRenderingState();

		// The colour is reset from the layer on each render, because this one paint serves
		// whatever layer is passed in.
		setUpPaint(paint, layer);
		gatherGeometries(layer, dirtyRects, layerRenderingState);
		render(layer, canvas);
		layerRenderingState.markAsRendered();
	}

	private void render(StyledLayer layer, Canvas canvas) {
		for (Long geometryInnerId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryInnerId);
			render(reusableGeometry, canvas);
		}
	}

	private void render(Geometry geometry, Canvas canvas) {
		final Path geometryPath = geometry.getPath();
		if (geometryPath == null) return;

		// For example, a path from (0,0) to (10,0) with width 3 gives an offset of (0,3).
		final PointF offset = getOffsetFor(geometry, reusableGeometry.getWidth());
		// The path is shifted in place: by +offset for the first copy, by -2 times the offset for
		// the opposite copy, and by +offset back. Without the last shift, the stored path would
		// stay displaced for later draws. With (0,3), the copies land at y+3 and y-3, and the path
		// returns to y.
		geometryPath.androidPath().offset(offset.x, offset.y);
		reusableGeometry.draw(canvas, paint);
		geometryPath.androidPath().offset(-2.0f * offset.x, -2.0f * offset.y);
		reusableGeometry.draw(canvas, paint);
		geometryPath.androidPath().offset(offset.x, offset.y);
	}

	private PointF getOffsetFor(Geometry geometry, float distance) {

		final Path geometryPath = geometry.getPath();
		if (geometryPath != null) {

			reusablePathMeasure.setPath(geometryPath.androidPath(), false);

			final float [] firstPoint = {0.0f, 0.0f};
			final float [] lastPoint  = {0.0f, 0.0f};
			// Only the two ends of the path are used, so a curved line is offset perpendicular to
			// its overall chord, not to each segment.
			final float lastDistance = reusablePathMeasure.getLength();
			reusablePathMeasure.getPosTan(0, firstPoint, null);
			reusablePathMeasure.getPosTan(lastDistance, lastPoint, null);

			getPointOnDistanceFromSecondPoint(firstPoint, lastPoint, distance, reusablePoint);

			// Subtracting the last point turns the absolute point into a displacement vector whose
			// length is the distance.
			reusablePoint.set(reusablePoint.x - lastPoint[0], reusablePoint.y - lastPoint[1]);
			return reusablePoint;
		}
		reusablePoint.set(0.0f, 0.0f);
		return reusablePoint;
	}

	private void getPointOnDistanceFromSecondPoint(float [] firstPoint,
	                                               float [] lastPoint,
	                                               float distance, //TODO: В константу!!!
	                                               PointF result) {

		// atan2 gives the chord direction, and adding π/2 turns it 90 degrees. For a chord from
		// (0,0) to (10,0), the angle is 0, the turned angle is π/2, and the result is (10,
		// distance).
		final double angle = Math.atan2(lastPoint[1] - firstPoint[1], lastPoint[0] - firstPoint[0]);
		final double upShiftAngleFromLastPoint = angle + Math.PI / 2.0;
		result.set((float) (lastPoint[0] + distance * Math.cos(upShiftAngleFromLastPoint)),
				   (float) (lastPoint[1] + distance * Math.sin(upShiftAngleFromLastPoint)));
	}

	private void setUpPaint(Paint paint, StyledLayer layer) {
		paint.setARGB(ALPHA_CHANNEL_VALUE, Color.red(layer.getFillColor()),
				              Color.green(layer.getFillColor()),
				              Color.blue(layer.getFillColor()));
		paint.setStrokeWidth(5);
	}

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		// Equals the absolute geometry width for any non-null path, even when both ends coincide,
		// and 0 when there is no path. The call overwrites reusablePoint and reusablePathMeasure.
		return (float) getLengthOfVector(getOffsetFor(geometry, geometry.getWidth()));
	}

	private double getLengthOfVector(PointF offset) {
		return Math.sqrt(Math.pow(offset.x, 2.0) + Math.pow(offset.y, 2.0));
	}

	public Paint.Style getPaintStyle() {
		return Paint.Style.STROKE;
	}

	@Override
	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.ROUND;
	}
}
