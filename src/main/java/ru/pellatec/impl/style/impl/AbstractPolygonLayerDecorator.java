/*
 * Draws polygon-style layers in two passes, fill then stroke, each run only when the rendering
 * state asks for it. Subclasses build the paints, and getFill and getStroke create each one once
 * per layer unique id and keep it. Before each draw, concreteFill and concreteStroke may adjust
 * that cached template for the geometry. Both passes walk the ids collected by gatherGeometries,
 * loading each into reusableGeometry, so render must gather before painting.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public abstract class AbstractPolygonLayerDecorator extends AbstractLayerDecorator {
	private final Paint selectionPaint = new Paint();
	/**
	 * Keyed by layer unique id, and entries are never removed. A paint built for a layer is
	 * therefore reused on every later frame.
	 */
	private final SparseArray<PaintWithGeometryType> fillMap = new SparseArray<>();
	private final SparseArray<PaintWithGeometryType> strokeMap = new SparseArray<>();

	protected abstract Paint createFillPaint(StyledLayer layer);

	protected abstract Paint createStrokePaint(StyledLayer layer);

	protected abstract Paint concreteFill(Paint fill, Geometry geometry, StyledLayer layer);

	protected abstract Paint concreteStroke(Paint stroke, Geometry geometry, StyledLayer layer);

	protected abstract PaintWithGeometryType commonFillPaint(StyledLayer layer);

	protected abstract PaintWithGeometryType commonStrokePaint(StyledLayer layer);

	protected final PaintWithGeometryType getFill(StyledLayer layer) {
		final int id = layer.getUniqueId();
		PaintWithGeometryType fill = fillMap.get(id);
		if (fill == null) {
			fill = new PaintWithGeometryType(createFillPaint(layer));
			fillMap.put(id, fill);
		}
		return fill;
	}

	protected final PaintWithGeometryType getStroke(StyledLayer layer) {
		final int id = layer.getUniqueId();
		PaintWithGeometryType stroke = strokeMap.get(id);
		if (stroke == null) {
			stroke = new PaintWithGeometryType(createStrokePaint(layer));
			strokeMap.put(id, stroke);
		}
		return stroke;
	}

	@Override
	public void render(LayerDecoratorPaintingData layerData) {

		final StyledLayer layer = layerData.getLayer();
		final Canvas canvas = layerData.getCanvas();
		final RectCachedList dirtyRects = layerData.getDirtyRects();
		final long[] selectedIds = layerData.getSelectedGeometriesIds();
		final LayersRenderingState layerRenderingState = layerData.getLayerRenderingState();

		// Must run first, because both passes read the geometriesInnerIds filled here.
		gatherGeometries(layer, dirtyRects, layerRenderingState);

		if (layerRenderingState.needFillPaint()) {
			renderFill(canvas, layerRenderingState, layer, selectedIds);
		}
		if (layerRenderingState.needStrokePaint()) {
			renderStroke(canvas, layerRenderingState, layer, selectedIds);
		}
	}

	/**
	 * selectedIds is not consulted here, so every gathered geometry is drawn with the same stroke
	 * template.
	 */
	protected void renderStroke(Canvas canvas, LayersRenderingState layerRenderingState, StyledLayer layer, long[] selectedIds) {
		final Paint strokeTemplate = commonStrokePaint(layer).getPaint();
		for (Long geometryInnerId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryInnerId);
			reusableGeometry.draw(canvas, concreteStroke(strokeTemplate, reusableGeometry, layer));
		}
		layerRenderingState.strokePainted();
	}

	protected void renderFill(Canvas canvas, LayersRenderingState layerRenderingState, StyledLayer layer, long[] selectedIds) {
		final PaintWithGeometryType fillTemplate = commonFillPaint(layer);
		// selectionPaint starts as a copy of the template, so its style matches before the first
		// type change.
		selectionPaint.set(fillTemplate.getPaint());
		for (Long geometryInnerId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryInnerId);
			final byte geometryType = reusableGeometry.getType();
			// The template caches the last geometry type, so the style is switched only when the
			// type changes. Any type other than 2 or 3 always enters the switch and reaches the
			// default continue, so it is skipped without drawing. For example, with the cached
			// type at 3, a run of types 3, 3, 2 changes style only at the 2.
			if (geometryType != fillTemplate.getType() || (geometryType != 2 && geometryType != 3)) {
				fillTemplate.setType(geometryType);
				switch (geometryType) {
					case 2:
						fillTemplate.setStyle(Paint.Style.STROKE);
						selectionPaint.setStyle(Paint.Style.STROKE);
						break;
					case 3:
						fillTemplate.setStyle(Paint.Style.FILL);
						selectionPaint.setStyle(Paint.Style.FILL);
						break;
					default:
						continue;
				}
			}

			// A selected geometry is drawn with a fresh copy of the template recoloured to opaque
			// yellow (255, 255, 0). The cached template is left untouched for the next geometries.
			if (isGeometrySelected(reusableGeometry, selectedIds)) {
				selectionPaint.set(fillTemplate.getPaint());
				selectionPaint.setARGB(255, 255, 255, 0);
				reusableGeometry.draw(canvas, concreteFill(selectionPaint, reusableGeometry, layer));
			} else {
				reusableGeometry.draw(canvas, concreteFill(fillTemplate.getPaint(), reusableGeometry, layer));
			}
		}
		layerRenderingState.fillPainted();
	}

	/**
	 * Scans selectedIds linearly for each geometry. An empty array means nothing is highlighted.
	 */
	private boolean isGeometrySelected(Geometry geometry, long[] selectedIds) {
		for (long selectedId : selectedIds) {
			if (selectedId == geometry.getId()) {
				return true;
			}
		}
		return false;
	}
}
