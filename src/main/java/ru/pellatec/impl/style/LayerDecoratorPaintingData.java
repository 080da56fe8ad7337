/*
 * Mutable parameter object carrying everything one LayerDecorator.render call needs: the target
 * canvas, layer, view height, dirty rectangles, selection and rendering state. Every setter
 * returns this, so one instance can be filled in a single chain and reused between calls.
 */
package ru.pellatec.impl.style;

import android.graphics.Canvas;

import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class LayerDecoratorPaintingData {
    private StyledLayer layer;
    private Canvas canvas;
    private float viewHeight;
    private RectCachedList dirtyRects;
    private MapSelection mapSelection;
    private LayersRenderingState renderingState;

    public StyledLayer getLayer() {
        return layer;
    }

    public LayerDecoratorPaintingData setLayer(final StyledLayer layer) {
        this.layer = layer;
        return this;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Only the reference is stored; the caller keeps ownership and must set a new canvas before
     * reusing this object elsewhere.
     */
    public LayerDecoratorPaintingData setCanvas(final Canvas canvas) {
        this.canvas = canvas;
        return this;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public LayerDecoratorPaintingData setViewHeight(final float viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    public RectCachedList getDirtyRects() {
        return dirtyRects;
    }

    public LayerDecoratorPaintingData setDirtyRects(RectCachedList dirtyRects) {
        this.dirtyRects = dirtyRects;
        return this;
    }

    /**
     * Reads the ids straight from the current MapSelection, so setMapSelection must be called
     * first; with no selection set this throws a NullPointerException.
     */
    public long[] getSelectedGeometriesIds() {
        return mapSelection.getSelectedIds();
    }

    public MapSelection getMapSelection() {
        return mapSelection;
    }

    public LayerDecoratorPaintingData setMapSelection(MapSelection mapSelection) {
        this.mapSelection = mapSelection;
        return this;
    }

    public LayersRenderingState getLayerRenderingState() {
        return renderingState;
    }

    public LayerDecoratorPaintingData setLayerRenderingState(LayersRenderingState renderingState) {
        this.renderingState = renderingState;
        return this;
    }
}
