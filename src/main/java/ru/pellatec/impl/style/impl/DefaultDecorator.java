/*
 * Supplies plain paints for polygon layers: an opaque, non-antialiased fill in the layer fill
 * colour and an antialiased outline in the layer stroke colour. The base class caches both per
 * layer and uses them unchanged for every geometry. Widths given by the layer are converted
 * through the inverse world transformation.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Color;
import android.graphics.Paint;

import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.view.impl.render.WorldTransformation;

/** Осуществляет заливку слоев по умолчанию.
  */
public class DefaultDecorator extends AbstractPolygonLayerDecorator {

	private static final int ALPHA_CHANNEL_VALUE = 255;

	@Override
	protected PaintWithGeometryType commonFillPaint(StyledLayer layer) {
		return getFill(layer);
	}

	@Override
	protected PaintWithGeometryType commonStrokePaint(StyledLayer layer) {
		return getStroke(layer);
	}

	@Override
	protected Paint createFillPaint(StyledLayer layer) {
		Paint fillPaint = new Paint();
		fillPaint.setARGB(ALPHA_CHANNEL_VALUE,
		                  Color.red(layer.getFillColor()),
		                  Color.green(layer.getFillColor()),
		                  Color.blue(layer.getFillColor()));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(false);

		// The fill width is set only when the layer gives one. Because the paint is cached per
		// layer, the converted width reflects the scale at the moment the paint was first built.
		final Integer enableStrokeWidth = layer.getFillWidth();
		if (enableStrokeWidth != null) {
			fillPaint.setStrokeWidth(WorldTransformation.inverse().mapRadius(enableStrokeWidth));
		}

		return fillPaint;
	}

	@Override
	protected Paint createStrokePaint(StyledLayer layer) {
		Paint strokePaint = new Paint();
		strokePaint.setARGB(ALPHA_CHANNEL_VALUE,
		                    Color.red(layer.getStrokeColor()),
		                    Color.green(layer.getStrokeColor()),
		                    Color.blue(layer.getStrokeColor()));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);

		final Integer enableStrokeWidth = layer.getStrokeWidth();
		if (enableStrokeWidth != null) {
			strokePaint.setStrokeWidth(WorldTransformation.inverse().mapRadius(enableStrokeWidth));
		}
		else {
			// With no layer width, the stroke width is 0, which Android draws as a hairline.
			strokePaint.setStrokeWidth(0);
		}
		return strokePaint;
	}

	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.BUTT;
	}

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		// One screen unit converted to world units; for example, at 4 world units per screen unit
		// this returns 4.
		return WorldTransformation.inverse().mapRadius(1.0f);
	}

	@Override
	protected Paint concreteFill(Paint fill, Geometry geometry, StyledLayer layer) { return fill; }

	@Override
	protected Paint concreteStroke(Paint stroke, Geometry geometry, StyledLayer layer) { return stroke; }

}
