/*
 * Collects, for a layer, the inner ids of geometries that touch the dirty rectangles into one set.
 * Subclasses then walk that set, loading each id into the one shared reusable Geometry in turn, to
 * draw it.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pellatec.impl.style.LayerDecorator;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

abstract class AbstractLayerDecorator implements LayerDecorator {

	/**
	 * Refilled by every gatherGeometries call. Because it is a set, a geometry touching several
	 * dirty rectangles is drawn only once.
	 */
	protected final Set<Long> geometriesInnerIds = new HashSet<>();
	protected final Geometry reusableGeometry = new Geometry();

	protected void gatherGeometries(StyledLayer layer, RectCachedList dirtyRects, LayersRenderingState layerRenderingState) {
		geometriesInnerIds.clear();
		for (Rect rect : dirtyRects.list()) {
			// The dirty rectangles are mapped through the inverse world transformation before
			// querying, so the layer is searched in its own coordinates.
			List<Long> geometryPointers = layer.query(WorldTransformation.inverse().map(rect));
			geometriesInnerIds.addAll(geometryPointers);
		}
		layerRenderingState.geometryQueried();
	}

	@Override
	public float[] getOffsetFromPointGeometryPosition() {
		return new float[]{0.0f, 0.0f};
	}
}
