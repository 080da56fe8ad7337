/*
 * Static front end to a single rendering thread, holding process-wide render flags. fullRender and
 * invalidate set flags and wake the thread while holding its monitor. The renderer reads the flags
 * and clears them through resetRender at the start of each pass. The remaining methods delegate to
 * the thread.
 */
package ru.pellatec.view.impl.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import ru.pellatec.view.MapSelection;
import ru.pellatec.view.MapView;

public class RenderControl {
    /**
     * RGB_565 uses 16 bits per pixel and has no alpha channel.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    private final static RenderingThread renderingThread = new RenderingThread();
    
    /**
     * 1000/10 gives 100 ms per render slice, which RenderTimer checks.
     */
    public static final long RENDER_TIME_LIMIT = 1000 / 10; // 10 fps
    
    /**
     * Set by {@link #fullRender()}, cleared by {@link #resetRender()}; writes are done under the rendering thread lock.
     */
    private static boolean fullRender;
    /**
     * Set by {@link #invalidate()}, cleared by {@link #resetRender()}; writes are done under the rendering thread lock.
     */
    private static boolean renderTerminated;
    /**
     * Unlike the other flags, this one is read and written without the lock.
     */
    private static boolean fullRendered;

    public static void fullRender() {
        synchronized (renderingThread) {
            fullRender = true;
            
            // The nested synchronized block re-enters the same monitor, so both flags are set
            // before the thread is woken.
            invalidate();    
        }
    }
    
    /**
     * Terminates the current render cycle and wakes up the rendering thread
     */
    public static void invalidate() {
        synchronized (renderingThread) {
            renderTerminated = true;

            renderingThread.requestRender();
        }
    }

    public static RenderingThread getRenderingThread() {
        return renderingThread;
    }

    /**
     * These getters read the flags without the lock.
     */
    public static boolean isRenderTerminated() {
        return renderTerminated;
    }

    public static boolean isFullRender() {
        return fullRender;
    }

    public static boolean isFullRendered() {
        return fullRendered;
    }

    public static void setFullRendered(boolean fr) {
        fullRendered = fr;
    }

    public static void resetRender() {
        synchronized (renderingThread) {
            renderTerminated = false;
            fullRender = false;
        }
    }

    public static void addTopRender(TopRender render) {
        renderingThread.addTopRender(render);
    }

    public static void recreate() {
        renderingThread.recreate();
    }

    public static Resources getResources() {
        return renderingThread.getResources();
    }

    public static Context getActiveContext() {
        return renderingThread.getActiveContext();
    }

    public static void setMapSize(int width, int height) {
        renderingThread.setMapSize(width, height);
    }

    public static void attachView(MapView view) {
        renderingThread.attachView(view);
    }

    public static void detachView(MapView view) {
        renderingThread.detachView(view);
    }

    public static void setSelection(MapSelection mapSelection) {
        renderingThread.setSelection(mapSelection);
    }

    /**
     * The update is queued before the wake-up, so the woken thread can see it. requestRender is
     * called while holding the thread's monitor here, as it is in invalidate.
     */
    public static void update(RectF... updates) {
        renderingThread.scheduleUpdateOf(updates);
        
        synchronized (renderingThread) {
            renderingThread.requestRender();    
        }
    }
}
