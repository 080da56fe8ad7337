/*
 * Strategy contract for drawing one styled layer: render from a painting-data bundle, and report
 * point offset, envelope protrusion and stroke cap.
 */
package ru.pellatec.impl.style;

import android.graphics.Paint;

import ru.pellatec.spatial.geometry.Geometry;

/**
 * Интерфейс стратегии отрисовки слоя.
 */
public interface LayerDecorator {
	void render(LayerDecoratorPaintingData paintingData);
	float[] getOffsetFromPointGeometryPosition();
	float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry);
	Paint.Cap getPaintStrokeCap();
}
