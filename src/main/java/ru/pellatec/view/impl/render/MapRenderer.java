/*
 * Redraws map layers into an image bitmap over repeated time-sliced iterations, and keeps a cached
 * bitmap of the same size holding the last completed render. renderComplete calls render until no
 * work remains, notifying listeners after each iteration and once at the end. On a full render
 * everything is redrawn. When the visible world rect changes, the cached image is copied at its
 * new screen offset, and only the uncovered strips from CachedRender are clipped and redrawn.
 * update redraws given world areas in place. resize must run first; while image is null, render
 * and update do nothing.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.impl.render.layer.LayerRenderer;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public class MapRenderer {

    private static final int BACKGROUND_COLOR = 0xffe2e8ed;

    /**
     * These fields are volatile because getImage reads them without the lock.
     */
    private volatile RenderedBitmap image;
    private volatile RenderedBitmap cachedImage;

    private float viewHeight;
    private final List<MapRendererListener> listeners = new ArrayList<MapRendererListener>();

    private final RectF fullExtent = new RectF();
    private final RectF renderingBounds = new RectF();
    private final CachedRender cachedRender = new CachedRender();

    private final LayersRenderingState layersRenderingState = new LayersRenderingState();
    private final RectCachedList dirtyRects = new RectCachedList(4);
    private final Path dirtyArea = new Path();
    private final LayerRenderer layerRenderer = new LayerRenderer();

    /**
     * A value of -1 means no size has been set yet, so recreate does nothing.
     */
    private int savedWidth = -1;

    private int savedHeight = -1;

    /**
     * A false result on the first call, for example when there is no image, still sends the end
     * notification.
     */
    public synchronized void renderComplete(RectF rectF, Rect rect) {
        // just call render with same parameters until it finish it's job
        while (this.render(rectF, rect)) {
            notifyAboutIteration();
        }

        notifyAboutEndOfRendering();
    }

    private void notifyAboutIteration() {
        for (MapRendererListener mrl : listeners) {
            mrl.onMapCompleteRenderingIterationDone();
        }
    }

    private void notifyAboutEndOfRendering() {
        for (MapRendererListener mrl : listeners) {
            mrl.onMapCompleteRenderingDone();
        }
    }

    /**
     * @param rect in world coordinates
     * @return - true if complete render (there are more iteration actions) should call render again
     */
    private boolean render(RectF rect, Rect mapBounds) {
        if (notValid() || RectToolkit.isNotValid(rect)) {
            return false;
        }

        // Both flags are read and then cleared, so an invalidate that arrives during this pass
        // sets them again for the next pass.
        boolean fullRender = RenderControl.isFullRender();
        RenderControl.resetRender();

        // Pixels per world unit, taken before toRenderableBounds enlarges the rect. Example: an
        // image width of 400 over a rect width of 200 gives 2. The caller's rect is modified in
        // place from here on.
        float ratio = image.width() / rect.width();
        float ratio2 = image.height() / rect.height();

        image.toRenderableBounds(rect);
        cachedRender.normalizeBounds(rect, ratio, ratio2);

        // The shared transform is rebuilt before any mapping below, which both dirtyRects and
        // update rely on.
        WorldTransformation.initilize(ratio, -ratio2, -rect.left, -rect.bottom);

        if (fullRender) {
            renderingBounds.set(rect);
            return renderAll(rect, mapBounds);
        }

        // An unchanged rect means the previous iteration is continuing, so the existing dirtyRects
        // and the layer progress are kept.
        if (!RectToolkit.isSame(rect, renderingBounds)) {
            renderingBounds.set(rect);

            resetRender(mapBounds);

            // do cache image transformations
            Rect copyRect = cachedRender.dirtyRects(dirtyRects, WorldTransformation.matrix());

            // The cache is copied only when it overlaps the screen and matches its size.
            if (copyRect != RectToolkit.EMPTY_RECT) {
                // REPLACE drops the clip left by an earlier pass, so the copy can cover the whole
                // canvas.
                image.canvas().clipRect(0f, 0f, image.canvas().getWidth(), image.canvas().getHeight(),
                        Region.Op.REPLACE);
                image.canvas().drawBitmap(cachedImage.bitmap(), cachedRender.getOffsetX(), cachedRender.getOffsetY(),
                        null);
                // cached image covers the whole view
                if (cachedRender.getOffsetX() == 0 && cachedRender.getOffsetY() == 0) {
                    // The method returns with no layers drawn, so renderComplete stops.
                    return false;
                }
            }
        }

        // reset clip cache
        image.canvas().clipRect(0f, 0f, image.canvas().getWidth(), image.canvas().getHeight(), Region.Op.REPLACE);

        // mark dirty areas; canvases ignore a union of clips, so the areas are clipped as one path
        dirtyArea.rewind();
        // Each rect is copied into a new RectF, because Path.addRect here takes a RectF.
        for (Rect dirty : dirtyRects.list()) {
            dirtyArea.addRect(new RectF(dirty), Path.Direction.CW);
        }
        image.canvas().clipPath(dirtyArea);

        return renderInternal(rect);
    }

    private void resetRender(Rect extent) {
        this.fullExtent.set(extent);
        layersRenderingState.reset();
        layerRenderer.resetRendering();

    }

    /**
     * mapBounds is the world rect and extent is the integer map extent. The whole canvas becomes
     * the single dirty rect, and the cached bounds are emptied.
     */
    private boolean renderAll(RectF mapBounds, Rect extent) {
        // full map render
        resetRender(extent);
        cachedRender.reset();
        dirtyRects.clear();

        dirtyRects.add(0, 0, image.canvas().getWidth(), image.canvas().getHeight());
        image.canvas().clipRect(0f, 0f, image.canvas().getWidth(), image.canvas().getHeight(), Region.Op.REPLACE);

        return renderInternal(mapBounds);
    }

    private boolean renderInternal(RectF mapBounds) {
        // draw default brush for current brush style
        if (layersRenderingState.currentLayerIndex() == -1) {
            // The background is drawn only before the first layer, so later iterations do not wipe
            // layers that are already drawn. The active clip limits it to the dirty area.
            image.canvas().drawColor(BACKGROUND_COLOR);
        }

        boolean renderCompleted = layerRenderer.renderLayers(image.canvas(), viewHeight, layersRenderingState,
                dirtyRects);
        if (renderCompleted) {
            // draw image to 'manualCache'
            layersRenderingState.fullRendered();
            // The cached bounds record the enlarged world rect. The finished image is copied
            // whole, because the clip applies only to the image canvas.
            cachedRender.setBounds(mapBounds);
            cachedImage.canvas().drawBitmap(image.bitmap(), 0f, 0f, null);
        }

        // The result is inverted, so true means more iterations are needed.
        return !renderCompleted;
    }

    public RenderedBitmap getImage() {
        return image;
    }

    private boolean notValid() {
        return image == null;
    }

    public synchronized void recreate() {
        if (savedWidth < 0) {
            return;
        }

        // Rebuilds the bitmaps at the last size through the current factory strategy and forces a
        // full render.
        recreateImages(savedWidth, savedHeight);

        RenderControl.fullRender();
    }

    /**
     * Recreates images unless the size is unchanged
     * 
     * @param width new width of view
     * @param height new height of view
     */
    public synchronized void resize(int width, int height) {
        // The comparison uses the width and height the bitmap reports, which are the inner size
        // for buffered bitmaps.
        if (image != null && image.width() == width && image.height() == height) {
            return;
        }

        recreateImages(width, height);

        this.savedWidth = width;
        this.savedHeight = height;
    }

    /**
     * Old bitmaps are recycled, and a GC is requested, before the two new bitmaps are allocated.
     */
    private void recreateImages(int width, int height) {
        if (image != null) {
            image.recycle();
            image = null;
        }

        if (cachedImage != null) {
            cachedImage.recycle();
            cachedImage = null;
        }

        System.gc();

        image = BitmapFactory.instance.createBitmap(width, height);
        cachedImage = BitmapFactory.instance.createBitmap(width, height);

        // Screen bounds come from the canvas, which covers the full bitmap, buffer included.
        cachedRender.setScreenBounds(image.canvas().getWidth(), image.canvas().getHeight());
    }

    void setSelection(MapSelection mapSelection) {
        layerRenderer.setSelection(mapSelection);
    }

    synchronized void update(Collection<RectF> result) {
        if (image == null) {
            return;
        }

        // This is left enabled for the whole update and turned off at the end.
        layersRenderingState.forceToFinish(true);

        prepareForRedraw();
        // mark dirty areas
        for (RectF temp : result) {
            // map returns MatrixEx's shared rect, so it must be used before the next map call
            // overwrites it.
            RectF tempCopy = WorldTransformation.matrix().map(temp);

            markToRedaw(tempCopy);
        }
        image.canvas().clipPath(dirtyArea);

        // do update
        RenderControl.resetRender();
        // Each iteration starts with cleared flags. renderingBounds is the last render's world
        // rect, so finishing also refreshes the cache for that same rect.
        while (renderInternal(renderingBounds)) {
            RenderControl.resetRender();

            notifyAboutIteration();
        }
        notifyAboutEndOfRendering();

        layersRenderingState.forceToFinish(false);
    }

    private void prepareForRedraw() {
        layersRenderingState.reset();
        layerRenderer.resetRendering();
        // Emptying the cached bounds means nothing from the cache is reused until a render
        // completes.
        cachedRender.reset();
        dirtyRects.clear();

        image.canvas().clipRect(0f, 0f, image.canvas().getWidth(), image.canvas().getHeight(), Region.Op.REPLACE);
        dirtyArea.rewind();
    }

    private void markToRedaw(RectF tempCopy) {

        // Empty areas are skipped so that the clip does not grow.
        if (tempCopy.isEmpty()) {
            return;
        }

        // The list gets truncated int edges, while the clip path keeps the exact float edges.
        dirtyRects.add((int) tempCopy.left, (int) tempCopy.top, (int) tempCopy.right, (int) tempCopy.bottom);
        dirtyArea.addRect(tempCopy, Path.Direction.CW);
    }

    public synchronized void setViewHeight(float viewHeight) {
        this.viewHeight = WorldTransformation.heightToVisibleHeight(viewHeight);
    }

    /**
     * The listener list is iterated only inside synchronized methods, so adding under the same
     * lock avoids concurrent modification.
     */
    public synchronized void addListener(MapRendererListener listener) {
        listeners.add(listener);
    }
}
