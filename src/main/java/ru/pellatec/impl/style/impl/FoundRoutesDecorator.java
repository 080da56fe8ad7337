/*
 * Draws nothing: render is empty and the protrusion is 0. What remains is a round stroke cap and a
 * public selection key string.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Paint;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;

public class FoundRoutesDecorator extends AbstractLayerDecorator {

	public static final String FOUND_ROUTES_ON_MAP_SELECTION = "ru.pellatec.impl.style.impl.FoundRoutesDecorator.FOUND_ROUTE_ON_MAP_SELECTION";

	@Override
	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.ROUND;
	}

	@Override
	public void render(LayerDecoratorPaintingData layerData) {}

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		return 0;
	}
}
