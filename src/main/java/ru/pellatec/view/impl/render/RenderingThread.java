/*
 * Runs a daemon thread that draws onto the surface of the attached map view. While the
 * configuration reports loading, it redraws a progress screen every 100 ms. Otherwise it renders
 * the map once and then waits until requestRender notifies it. The map renderer calls back after
 * each pass, and the callback posts the image through the view transformation, then draws the top
 * renders through a combined world and view matrix. renderMutex serialises rendering, callbacks,
 * resizing and view attach or detach, while the thread's own monitor guards only the
 * render-request flag.
 */
package ru.pellatec.view.impl.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pellatec.system.Configuration;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.MapView;

public class RenderingThread extends Thread implements MapRendererListener {

    /**
     * Синхронизирует доступ к отрисоке
     */
    private final Object renderMutex;

    /**
     * Отрисовывает прогрес загрузки
     */
    private final LoadingRender loadingRender;

    /**
     * Планированные на обновление участки
     */
    private final List<RectF> rectsToUpdate;
    /**
     * Рендерер
     */
    private final MapRenderer mapRenderer;
    /**
     * Volatile because run checks the attached view under the thread's own monitor rather than
     * renderMutex, while attach and detach change it under renderMutex.
     */
    private volatile MapView mapView;
    private volatile SurfaceHolder surfaceHolder;
    /**
     * Set by requestRender, under this thread's lock.
     */
    private boolean renderRequested;

    private final List<TopRender> topRenders;
    private final RectF currentView;
    private final Rect maxViewPort;
    private final MatrixEx combinedMatrix;
    private final Paint filterPaint;

    public RenderingThread() {
        renderMutex = new Object();
        // A copy-on-write list lets scheduleUpdateOf add rectangles without taking renderMutex
        // while renderMapScreen reads them.
        rectsToUpdate = new CopyOnWriteArrayList<RectF>();
        mapRenderer = new MapRenderer();
        // Registering as listener makes each rendering pass report back through the onMapComplete
        // callbacks below.
        mapRenderer.addListener(this);
        loadingRender = new LoadingRender();
        currentView = new RectF();
        maxViewPort = new Rect();
        topRenders = new ArrayList<TopRender>(5);
        combinedMatrix = new MatrixEx();
        filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Daemon status keeps this thread from holding the JVM open, and start runs before the
        // constructor returns.
        setDaemon(true);
        setName("Map rendering thread");
        start();
    }

    @Override
    public void run() {
        while (true) {
            // The loading flag is read again on every loop, so switching between loading and map
            // mode takes effect after one sleep or one render request.
            if (!Configuration.isLoading()) {
                renderMapScreen();
                synchronized (this) {
                    try {
                        // Waits with no timeout, so only a notify on this thread object starts the
                        // next map render; an interrupt ends the thread. A render asked for while
                        // rendering, whose notify came too early, is started at once.
                        if (!renderRequested || notValid()) {
                            wait();
                        }
                        // Cleared after waking, so a request made during the next render sets it
                        // again and skips the following wait.
                        renderRequested = false;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } else {
                renderLoadingScreen();
                try {
                    // The loading screen is redrawn by polling every 100 ms, and an interrupt
                    // during the sleep also ends the thread.
                    sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void renderLoadingScreen() {
        synchronized (renderMutex) {
            if (notValid()) {
                return;
            }
            // lockCanvas can return null when the surface is not ready; that frame is then
            // skipped.
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                loadingRender.render(canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void renderMapScreen() {
        synchronized (renderMutex) {
            if (notValid()) {
                return;
            }
            // View height and both rectangles are refreshed from the shared viewport before each
            // full render, so every pass uses the latest view.
            mapRenderer.setViewHeight(MapView.getViewPort().getHeight());
            resetMaxViewPort();
            resetCurrentView();
            mapRenderer.renderComplete(currentView, maxViewPort);
            // Pending update rectangles are handed to the renderer after the full render, and the
            // list is then emptied.
            if (!rectsToUpdate.isEmpty()) {
                mapRenderer.update(rectsToUpdate);
                rectsToUpdate.clear();
            }
        }
    }

    private void resetMaxViewPort() {
        // Rect.set takes int coordinates, so the limit goes into a reused Rect, while the current
        // view goes into a RectF.
        ImmutableRectShell temp = MapView.getViewPort().getLimitation().getMaxViewPort();
        maxViewPort.set(temp.left(), temp.top(), temp.right(), temp.bottom());
    }

    private void resetCurrentView() {
        ImmutableRectShell temp = MapView.getViewPort().getCurrentView();
        currentView.set(temp.left(), temp.top(), temp.right(), temp.bottom());
    }

    @Override
    public void onMapCompleteRenderingIterationDone() {
        synchronized (renderMutex) {
            final RenderedBitmap bitmap = mapRenderer.getImage();
            postImageToSurface(bitmap, true);
            resetCurrentView();
            resetMaxViewPort();
            mapRenderer.setViewHeight(MapView.getViewPort().getHeight());
        }
    }

    @Override
    public void onMapCompleteRenderingDone() {
        // The final pass is posted the same way as an intermediate one.
        onMapCompleteRenderingIterationDone();
    }

    private void postImageToSurface(RenderedBitmap bitmap, boolean topRendering) {
        // Nothing is posted without an image, with recycled pixels, or with no attached view.
        if (bitmap == null || bitmap.bitmap().isRecycled() || surfaceHolder == null) {
            return;
        }
        final Canvas surfaceCanvas = surfaceHolder.lockCanvas();
        if (surfaceCanvas != null) {
            // The view transformation is rebuilt from this bitmap's center and buffer on every
            // post, so rotation changes show up in the next frame.
            ViewTransformation.intialize(bitmap);
            surfaceCanvas.setMatrix(ViewTransformation.matrix());
            surfaceCanvas.drawBitmap(bitmap.bitmap(), 0, 0, filterPaint);
            if (topRendering) {
                // postConcat yields view times world, so points pass through the world transform
                // first and then the view transform. setMatrix(null) leaves the canvas in pixel
                // coordinates and each top render applies the combined matrix itself.
                combinedMatrix.set(WorldTransformation.matrix());
                combinedMatrix.postConcat(ViewTransformation.matrix());
                surfaceCanvas.setMatrix(null);
                processTopRendering(surfaceCanvas, combinedMatrix);
            }
            surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
        }
    }

    private void processTopRendering(Canvas canvas, MatrixEx matrix) {
        // REPLACE sets the clip back to the whole canvas, dropping any clip left from drawing the
        // bitmap.
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        // Iterates from the last added top render to the first, so earlier ones draw later and end
        // up on top.
        for (int i = topRenders.size() - 1; i >= 0; --i) {
            topRenders.get(i).render(canvas, matrix);
        }
    }

    void setMapSize(int width, int height) {
        synchronized (renderMutex) {
            resizeMap(width, height);
        }
    }

    private void resizeMap(int width, int height) {
        mapRenderer.resize(width, height);
    }

    void attachView(MapView newView) {
        synchronized (renderMutex) {
            // Attaching replaces any earlier view without needing a detach first.
            mapView = newView;
            surfaceHolder = newView.getHolder();
        }
    }

    void detachView(MapView newView) {
        synchronized (renderMutex) {
            // Only the currently attached view can detach; a detach from a view already replaced
            // is ignored.
            if (mapView != newView) {
                return;
            }
            mapView = null;
            surfaceHolder = null;
        }
    }

    private boolean notValid() {
        return mapView == null || surfaceHolder == null;
    }

    /**
     * Called under this thread's lock.
     */
    void requestRender() {
        // Setting the flag before notify lets run skip its wait when the notify came during
        // rendering. The caller must hold this object's monitor, or notify throws
        // IllegalMonitorStateException.
        renderRequested = true;
        notify();
    }

    void addTopRender(TopRender topRender) {
        topRenders.add(topRender);
    }

    Resources getResources() {
        synchronized (renderMutex) {
            if (mapView != null) {
                return mapView.getResources();
            }
        }
        // Returns null when no view is attached.
        return null;
    }

    Context getActiveContext() {
        return mapView.getContext();
    }

    void recreate() {
        mapRenderer.recreate();
    }

    void setSelection(MapSelection selection) {
        mapRenderer.setSelection(selection);
    }

    void scheduleUpdateOf(RectF... rects) {
        // The rectangles are stored by reference and applied at the next map render.
        rectsToUpdate.addAll(Arrays.asList(rects));
    }

}
