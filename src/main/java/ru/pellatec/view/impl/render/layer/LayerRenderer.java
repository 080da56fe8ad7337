package ru.pellatec.view.impl.render.layer;

import android.graphics.Canvas;

import ru.pellatec.impl.style.LayerDecorator;
import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.LayerDecoratorsPool;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.GeometryMap;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.impl.render.WorldTransformation;

/**
 * Render layers on canvas.
 */
public final class LayerRenderer {
	private MapSelection mapSelection;

	private final GeometryMap selectedLinesGeometries = new GeometryMap();
	private final LayerDecoratorPaintingData layerPaintingData = new LayerDecoratorPaintingData();
	
	/**
	 * Render layers on canvas.
	 * @param viewPortHeight - viewPort height, to check wheather layer is generalized
	 * @param layersRenderingState - state to continue from if rendering was interrupted
	 * @return <code>true</code> if all layers are rendered, <code>false</code> if rendering is interrupted
	 */
	public boolean renderLayers(Canvas canvas, float viewPortHeight, LayersRenderingState layersRenderingState,
			RectCachedList rectCachedList) {		
		// Drawing is done in world coordinates, so the canvas matrix is set once for all layers
		// and reset to null after the loop so later drawing on the same canvas is not transformed.
		canvas.setMatrix(WorldTransformation.matrix());
		
		layersRenderingState.prepareTimer();
		
		// next() decides both the layer and whether to stop; a timeout or termination ends the
		// loop early, and the state keeps the index so the next call continues from there.
		while (layersRenderingState.next()) {
			renderLayer(canvas, viewPortHeight, layersRenderingState, rectCachedList);
		}
		canvas.setMatrix(null);
		
		return layersRenderingState.allLayersRendered();
	}

	private void renderLayer(Canvas canvas, float viewPortHeight, LayersRenderingState layersRenderingState, RectCachedList rectCachedList) {
		// A layer whose three steps are already done, or that may not do more work because time is
		// out, is skipped without touching the decorator.
		if (layersRenderingState.isMarkedAsRendered()) {
			return;
		}
		
		StyledLayer layer = layersRenderingState.getLayer();
		// The painting data object is shared and refilled for each layer, so decorators must not
		// keep it after render returns.
		layerPaintingData.setLayer(layer).setCanvas(canvas).setViewHeight(viewPortHeight)
			.setDirtyRects(rectCachedList).setMapSelection(mapSelection).setLayerRenderingState(layersRenderingState);

		// Generalized layers are not drawn at this view height, but are marked rendered so next()
		// moves past them.
		if (!layer.isGenerilize(viewPortHeight)) {
			// The decorator is borrowed per layer and returned right after rendering; an exception
			// in render would leave it borrowed.
			LayerDecorator decorator = LayerDecoratorsPool.borrowDecorator(layer.getDecorator());
			decorator.render(layerPaintingData);
			LayerDecoratorsPool.returnDecorator(decorator);
		} else {
			layersRenderingState.markAsRendered();
		}
	}
	
	/**
	 * Clears selected lines geometries.
	 */
	public void resetRendering() {
		selectedLinesGeometries.clear();
	}	
	
	/**
	 * Set selection, for rendering selected geometries
	 */
	public void setSelection(MapSelection mapSelection) {
		this.mapSelection = mapSelection;
	}
}
