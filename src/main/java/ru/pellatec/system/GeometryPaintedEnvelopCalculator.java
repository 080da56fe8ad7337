/*
 * Computes the bounding rectangle of geometries as drawn, widening each geometry's envelope by how
 * far its layer decoration protrudes. Every public overload funnels into the synchronized private
 * method. They use either all layer styles of the map from Configuration or those of one layer,
 * and convert between Rect and RectF at the boundary. The private method walks the styled layers
 * from last to first, queries each with the coarse envelope and unions the envelopes of the wanted
 * ids until all are found. One Geometry instance is refilled for every candidate, which is why
 * that method is synchronized.
 */
package ru.pellatec.system;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pellatec.impl.style.LayerDecorator;
import ru.pellatec.impl.style.LayerDecoratorsPool;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.spatial.geometry.RectToolkit;

/**
 * Calculates painted envelopes of geometries, including the protrusion of their layer decorations.
 */
public final class GeometryPaintedEnvelopCalculator  {

	/**
	 * Refilled by each reuse call, so it may only be touched inside the synchronized method.
	 */
	private final Geometry reusableGeometry = new Geometry();

	public Rect calculateEnvelopeOf(long geometryId, Rect geometryEnvelope) {
		List<Long> singleGeometryId = new ArrayList<Long>(1);
		singleGeometryId.add(geometryId);
		return calculateEnvelopeOf(singleGeometryId, geometryEnvelope);
	}

	public Rect calculateEnvelopeOf(Collection<Long> geometryIds, Rect coarseEnvelope) {
		RectF result = calculateFloatEnvelopeOf(geometryIds, new RectF(coarseEnvelope));
		// The int casts truncate toward zero, so a right edge of 10.7 becomes 10.
		return new Rect(((int) result.left), ((int) result.top), ((int) result.right), ((int) result.bottom));
	}

	public RectF calculateFloatEnvelopeOf(Collection<Long> geometryIds, Rect coarseEnvelope) {
		return calculateFloatEnvelopeOf(geometryIds, new RectF(coarseEnvelope));
	}

	public RectF calculateFloatEnvelopeOf(Collection<Long> geometryIds, RectF coarseEnvelope) {
		return calculateFloatEnvelopeOf(geometryIds, coarseEnvelope, Configuration.getMap().getAllLayerStyles());
	}

	public Rect calculateEnvelopeOf(Collection<Long> geometryIds, Rect coarseEnvelope, int layer) {
		RectF result = calculateFloatEnvelopeOf(geometryIds, new RectF(coarseEnvelope), Configuration.getMap().getLayerStyles(layer));
		return new Rect(((int) result.left), ((int) result.top), ((int) result.right), ((int) result.bottom));
	}

	public RectF calculateEnvelopeOf(Collection<Long> geometryIds, RectF coarseEnvelope, int layerId) {
		return calculateFloatEnvelopeOf(geometryIds, coarseEnvelope, Configuration.getMap().getLayerStyles(layerId));
	}

	private synchronized RectF calculateFloatEnvelopeOf(Collection<Long> geometryIds, RectF coarseEnvelope,
			List<StyledLayer> styledLayers) {
		// An empty id set returns an empty rectangle without querying any layer.
		if (geometryIds.isEmpty()) {
			return new RectF();
		}

		// Works on a copy, so removing found ids does not change the caller's collection.
		List<Long> geometriesOfInterest = new ArrayList<Long>(geometryIds);
		RectF result = new RectF();

		int topScreenLayer = styledLayers.size() - 1;
		// Walks from the highest layer index downward. Because each found id is removed, a
		// geometry returned by several layers is measured only with the style of the highest-index
		// layer that returns it.
		for (int screenLayer = topScreenLayer; screenLayer != -1; screenLayer--) {
			StyledLayer styledLayer = styledLayers.get(screenLayer);
			for (Long geometryId : styledLayer.query(coarseEnvelope)) {
				styledLayer.reuse(reusableGeometry, geometryId);
				if (geometriesOfInterest.contains(reusableGeometry.getId())) {
					Rect newEnvelope = reusableGeometry.computeEnvelope();
					correctNewEnvelopeByItsStyledLayer(styledLayer, reusableGeometry, newEnvelope);
					expandResultEnvelopeToIncludeNew(result, newEnvelope);
					geometriesOfInterest.remove(Long.valueOf(reusableGeometry.getId()));
					// Stops as soon as every wanted id is found. Ids never returned inside the
					// coarse envelope add nothing, and if none are found the result stays empty.
					if (geometriesOfInterest.isEmpty()) {
						return result;
					}
				}
			}
		}

		return result;
	}

	private void correctNewEnvelopeByItsStyledLayer(StyledLayer styledLayer, Geometry geometry, Rect newEnvelope) {
		// The decorator is borrowed from the pool and returned before the envelope is changed. The
		// same protrusion widens both axes.
		LayerDecorator decorator = LayerDecoratorsPool.borrowDecorator(styledLayer.getDecorator());
		float protrusion = decorator.getProtrusionFromGeometryEnvelope(styledLayer, geometry);
		LayerDecoratorsPool.returnDecorator(decorator);
		RectToolkit.expandBy(newEnvelope, protrusion, protrusion);
	}

	private void expandResultEnvelopeToIncludeNew(RectF result, Rect newEnvelope) {
		// While the result is still empty, the first envelope is copied in rather than unioned
		// with the empty starting rectangle.
		if (!result.isEmpty()) {
			RectToolkit.expandToInclude(result, newEnvelope);
		} else {
			result.set(newEnvelope);
		}
	}
}
