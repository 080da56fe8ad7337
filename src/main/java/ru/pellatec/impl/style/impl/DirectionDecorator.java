/*
 * Draws line layers as round-capped strokes whose widths are set per geometry just before each
 * draw. The fill pass uses the protrusion width, and the stroke pass draws the same path
 * afterwards two screen units wider. Both widths are written into the single cached template paint
 * for the layer. This renderFill replaces the base one, so geometry types are not filtered and
 * selected geometries get no highlight.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public class DirectionDecorator extends DefaultDecorator {

	private static final int ALPHA_CHANNEL_VALUE = 255;

	@Override
	public Paint concreteFill(Paint fill, Geometry geometry, StyledLayer layer) {
		// This mutates the shared cached template, so each geometry overwrites the width set for
		// the previous one.
		setFillWidth(fill, geometry, layer);
		return fill;
	}

	private void setFillWidth(Paint fill, Geometry geometry, StyledLayer layer) {
		fill.setStrokeWidth(getProtrusionFromGeometryEnvelope(layer, geometry));
	}

	@Override
	public Paint concreteStroke(Paint stroke, Geometry geometry, StyledLayer layer) {
		setStrokeWidth(stroke, geometry, layer);
		return stroke;
	}

	private void setStrokeWidth(Paint stroke, Geometry geometry, StyledLayer layer) {
		// For example, with a protrusion of 8 and 3 world units per screen unit, the width is 8 +
		// 6 = 14.
		stroke.setStrokeWidth(getProtrusionFromGeometryEnvelope(layer, geometry)
				            + WorldTransformation.inverse().mapRadius(2.0f));
	}

	@Override
	protected Paint createFillPaint(StyledLayer layer) {
		Paint fillPaint = new Paint();
		fillPaint.setARGB(ALPHA_CHANNEL_VALUE,
		                  Color.red(layer.getFillColor()),
		                  Color.green(layer.getFillColor()),
		                  Color.blue(layer.getFillColor()));
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);

		return fillPaint;
	}

	@Override
	protected Paint createStrokePaint(StyledLayer layer) {
		final Paint strokePaint = new Paint();
		strokePaint.setARGB(ALPHA_CHANNEL_VALUE,
		                    Color.red(layer.getStrokeColor()),
				            Color.green(layer.getStrokeColor()),
				            Color.blue(layer.getStrokeColor()));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		return strokePaint;
	}

	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.ROUND;
	}

	@Override
	protected void renderFill(Canvas canvas, LayersRenderingState layerRenderingState, StyledLayer layer, long[] selectedIds) {
		// Unlike the base pass, every gathered geometry is drawn whatever its type, and
		// selectedIds is ignored.
		final PaintWithGeometryType fillTemplate = commonFillPaint(layer);
		for (Long geometryInnerId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryInnerId);
			reusableGeometry.draw(canvas, concreteFill(fillTemplate.getPaint(), reusableGeometry, layer));
		}
		layerRenderingState.fillPainted();
	}

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		// The layer fill width wins, then the layer stroke width, both converted to world units;
		// otherwise the result is twice the geometry width. For example, with no layer widths and
		// a geometry width of 4, it returns 8.
		if (layer.getFillWidth() != null) {
			return WorldTransformation.inverse().mapRadius(layer.getFillWidth());
		}
		if (layer.getStrokeWidth() != null) {
			return WorldTransformation.inverse().mapRadius(layer.getStrokeWidth());
		}
		return geometry.getWidth() * 2.0f;
	}
}
