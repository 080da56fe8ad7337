/*
 * Draws railway lines as two strokes per geometry: a wider solid line in the layer's fill color,
 * then a narrower dashed line in its stroke color on top. render gathers the geometries, rebuilds
 * both paints from the layer and the current world transformation, draws, and marks the layer
 * rendered. Widths and dash lengths are given in screen units and converted to world units through
 * the inverse world transformation, so they look the same at every zoom.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class RailwayDecorator extends AbstractLayerDecorator {
    
    private final Paint backgroundPaint;
    private final Paint foregroundPaint;
    
    public RailwayDecorator() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
    
        foregroundPaint = new Paint();
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
    }
	
	@Override
	public void render(LayerDecoratorPaintingData data) {
		
		StyledLayer layer = data.getLayer();
		Canvas canvas = data.getCanvas();
		RectCachedList dirtyRects = data.getDirtyRects();
		LayersRenderingState layerRenderingState = data.getLayerRenderingState();
        gatherGeometries(layer, dirtyRects, layerRenderingState);
        setUpPaints(backgroundPaint, foregroundPaint, layer);
        render(layer, canvas);
		layerRenderingState.markAsRendered();
	}
	
	
	/**
	 * Alpha is forced to 255, so any transparency in the layer colors is ignored.
	 */
	private void setUpPaints(Paint backgroundPaint, Paint foregroundPaint, StyledLayer layer) {
        backgroundPaint.setStrokeWidth(getBackgroundStrokeWidth());
        backgroundPaint.setARGB(255,
                Color.red(layer.getFillColor()),
                Color.green(layer.getFillColor()),
                Color.blue(layer.getFillColor()));

        foregroundPaint.setStrokeWidth(getForegroundStrokeWidth());
        foregroundPaint.setARGB(255,
                Color.red(layer.getStrokeColor()),
                Color.green(layer.getStrokeColor()),
                Color.blue(layer.getStrokeColor()));
        // Dash pattern of 35 on and 40 off in screen units; it is rebuilt on each render because
        // the world scale may have changed.
        float[] values = {WorldTransformation.inverse().mapRadius(35), WorldTransformation.inverse().mapRadius(40)};
        DashPathEffect dashPathEffect = new DashPathEffect(values, 0.0f);
        foregroundPaint.setPathEffect(dashPathEffect);
    }
    
    private float getBackgroundStrokeWidth() {
        // 4.25 screen units converted to world units through the inverse transformation.
        return WorldTransformation.inverse().mapRadius(4.25f);
    }

    private float getForegroundStrokeWidth() {
        return WorldTransformation.inverse().mapRadius(2.25f);
    }

    private void render(StyledLayer layer, Canvas canvas) {
        for (Long geometryId : geometriesInnerIds) {
            layer.reuse(reusableGeometry, geometryId);
            // The background is drawn first so that the dashed foreground lands over it.
            reusableGeometry.draw(canvas, backgroundPaint);
            reusableGeometry.draw(canvas, foregroundPaint);
        }
    }
	
	
	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		// Reports the wider of the two stroke widths as how far drawing extends past a geometry's
		// envelope.
		return getBackgroundStrokeWidth();
	}
	
	
	public Paint.Style getPaintStyle() {
		return Paint.Style.STROKE;
	}
	

	@Override
	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.ROUND;
	}
    
}
