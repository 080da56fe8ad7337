/*
 * Wraps a native label-placement strategy. The constructor creates the strategy and keeps its
 * handle, place feeds label rectangles by id, and placed fills the caller's set with the ids the
 * native side chooses. reset only marks a reset as pending, and open carries it out, so a reset
 * requested at any time takes effect at the next open.
 */
package ru.pellatec.jni;

import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pellatec.system.SetOfLong;

public class PlacementApi {
    /**
     * Handle from createPlacementStrategy, passed with every native call.
     */
    private final long handle;
    private final AtomicBoolean shouldReset = new AtomicBoolean( false );

    public PlacementApi() {
        handle = createPlacementStrategy();
    }

    public void resize(int width, int height) {
        // The placement area always starts at the origin, so a 1080 by 1920 view becomes the area
        // from 0,0 spanning 1080 by 1920.
        resizePlacementStrategy( handle, 0.0d, 0.0d, width, height );
    }

    public void placed(SetOfLong out) {
        // Cleared first, so the set holds only this call's result.
        out.clear();
        optimalPlacement( handle, out );
    }

    public void close() { clearPlacementStrategy( handle ); }

    public void open() {
        // The flag is cleared before the native reset, so one pending request triggers a single
        // reset.
        if (shouldReset.get()) {
            shouldReset.set( false );
            resetPlacementStrategy( handle );
        }
    }

    public void reset() {
        shouldReset.set( true );
    }

    public void place(long id, Rect rect) {
        // Empty rectangles, with zero or negative width or height, are skipped; the int overload
        // below sends its values without this check.
        if (rect.isEmpty()) {
            return;
        }
        placeLabelInStrategy( handle, id, rect.left, rect.top,
                              rect.width(), rect.height() );
    }

    public void place(long id, int x, int y, int w, int h) {
        placeLabelInStrategy( handle, id, x, y, w, h );
    }

    static {
        System.loadLibrary( "placement" );
    }

    private native static void resetPlacementStrategy(long handle);
    private native static long createPlacementStrategy();
    private native static void destroyPlacementStrategy(long handle);
    private native static void resizePlacementStrategy(long handle,
                                                       double x, double y,
                                                       double width, double height);
    private native static void placeLabelInStrategy(long handle,
                                                    long id,
                                                    double x, double y,
                                                    double w, double h);
    private native static void optimalPlacement(long strategy, SetOfLong out);
    private native static void clearPlacementStrategy(long strategy);

}
