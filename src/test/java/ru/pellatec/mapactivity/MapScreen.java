package ru.pellatec.mapactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import ru.pellatec.R;
import ru.pellatec.SampleTown;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.ViewTransformation;
import ru.pellatec.view.impl.render.WorldTransformation;

/**
 * The map screen on the sample town, started with the intent the program uses, and a surface of the map's size
 * that the rendering thread draws into (the host's own surface draws nothing), told to the map as the system does.
 */
public final class MapScreen {

    public final ActivityController<MapActivity> controller;
    public final MapActivity activity;
    /**
     * Stands in for the map view's surface; everything the rendering thread draws lands in its
     * bitmap.
     */
    private final Surface surface;

    private MapScreen(Intent intent) {
        // Animations left running by an earlier test wait for frames the host dropped, and hold back every later one.
        ValueAnimator.clearAllAnimations();
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        activity = controller.get();
        // Runs pending main-thread work before the map view's size is read.
        idle(0);
        View map = activity.findViewById(R.id.map_surface);
        // Sized like the map view, so frame pixels match the points onScreen returns.
        surface = new Surface(activity, map.getWidth(), map.getHeight());
        // Created, then sized, in the same order the system reports a new surface.
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), 0, map.getWidth(), map.getHeight());
    }

    public static MapScreen open() throws Exception {
        // Loads the sample town before the activity starts reading it.
        SampleTown.load();
        return open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .setAction(MapActivity.INTENT_SHOW_LAST_POSITION));
    }

    public static MapScreen open(Intent intent) {
        return new MapScreen(intent);
    }

    /** Shows a part of the town (absolute coordinates) and waits until it is drawn. */
    public void show(int left, int bottom, int right, int top) throws InterruptedException {
        // The viewport takes coordinates relative to WorldOffset. Map y grows north, so Rect's top
        // field gets the southern edge.
        MapView.getViewPort().showEnvelope(new Rect(left - WorldOffset.x(), bottom - WorldOffset.y(),
                right - WorldOffset.x(), top - WorldOffset.y()));
        frame();
    }

    /** Another screen comes over this one: the system takes the surface and stops the screen. */
    public void toBack() {
        // The surface goes before the pause, and comes back after the resume in toFront, as the
        // system orders them.
        surface.surfaceDestroyed(surface.getHolder());
        controller.pause().stop();
    }

    /** The screen over this one has closed: this one starts again and gets its surface back. */
    public void toFront() {
        controller.restart().resume();
        surface.surfaceCreated(surface.getHolder());
        idle(0);
    }

    public void close() {
        surface.surfaceDestroyed(surface.getHolder());
        controller.pause().stop().destroy();
    }

    /** Waits until the rendering thread has drawn the whole map and waits for the next change. */
    public Bitmap frame() throws InterruptedException {
        // Waits up to 20 s; the assertion below reports a map that never finished drawing.
        long end = System.currentTimeMillis() + 20000;
        do {
            idle(0);
            Thread.sleep(20);
        } while ((RenderControl.getRenderingThread().getState() != Thread.State.WAITING || !RenderControl.isFullRendered())
                && System.currentTimeMillis() < end);
        assertTrue("map rendered", RenderControl.isFullRendered());
        // The same bitmap is returned every time, and later drawing overwrites it.
        return surface.frame;
    }

    /** Where a point of the town (absolute coordinates) is on the screen, once the map is drawn. */
    public float[] onScreen(double x, double y) throws InterruptedException {
        // Waits for the drawing first, so both matrices belong to the view on screen.
        frame();
        MatrixEx matrix = new MatrixEx();
        matrix.set(WorldTransformation.matrix());
        // World transformation first, then the view's; the point is taken relative to WorldOffset,
        // as the map stores it.
        matrix.postConcat(ViewTransformation.matrix());
        return matrix.map((float) (x - WorldOffset.x()), (float) (y - WorldOffset.y()));
    }

    /** The middle of the pin image standing on a point of the town (absolute coordinates). */
    public float[] pinHead(double x, double y) throws InterruptedException {
        float[] point = onScreen(x, y);
        // The pin's middle is 13 dp above its point: at density 1.5 that is 19.5 px.
        point[1] -= 13 * activity.getResources().getDisplayMetrics().density;
        return point;
    }

    public void tap(float[] point) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point[0], point[1]);
        idle(50);
        touch(down, MotionEvent.ACTION_UP, point[0], point[1]);
        // Waits past the double-tap timeout, so the tap counts as a single one and the next tap
        // cannot pair with it.
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    public void longPress(float[] point) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point[0], point[1]);
        // Stays down 100 ms past the long-press timeout, so the long press fires before the finger
        // lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(down, MotionEvent.ACTION_UP, point[0], point[1]);
        idle(0);
    }

    /** A finger moved from one point to another in steps. */
    public void drag(float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Five moves 20 ms apart: a drag from x 160 to x 60 passes 140, 120, 100, 80 and 60.
        for (int i = 1; i <= 5; i++) {
            idle(20);
            touch(down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
        }
        touch(down, MotionEvent.ACTION_UP, to[0], to[1]);
        idle(0);
    }

    /** Two fingers about a point, moved from one distance apart to another. */
    void pinch(float[] center, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, center, fromSpan, 1);
        // The second finger's index, 1, is packed into the action.
        touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center, fromSpan, 2);
        for (int i = 1; i <= 5; i++) {
            idle(20);
            touch(down, MotionEvent.ACTION_MOVE, center, fromSpan + (toSpan - fromSpan) * i / 5, 2);
        }
        touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center, toSpan, 2);
        // With one finger left, its place is the first finger's place, center minus span/2.
        touch(down, MotionEvent.ACTION_UP, center, toSpan, 1);
        idle(0);
    }

    private void touch(long down, int action, float[] center, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers lie on one row, either side of the center: center 160 and span 100 give
            // 110 and 210.
            coords[i].x = center[0] + (i == 0 ? -span : span) / 2;
            coords[i].y = center[1];
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    /** Holds a finger on a view for a while. */
    static void hold(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(event);
        idle(millis);
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(event);
        idle(0);
    }

    void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The texts the info card's header shows, one a line. */
    public String cardHeader() {
        return texts(activity.findViewById(R.id.map_object_info_card_text_layout));
    }

    /**
     * One line for each visible TextView, in child order. A hidden view gives nothing, and neither
     * do its children.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The colour (0xRRGGBB) of a point of a frame, give or take the map bitmap's rounding. */
    public static void assertColor(int rgb, Bitmap frame, float[] point) {
        int pixel = frame.getPixel((int) point[0], (int) point[1]);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(pixel), (rgb >> shift) & 0xFF, (pixel >> shift) & 0xFF, 8);
        }
    }

    public static void waitUntilShown(View view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each round moves the main looper on 100 ms, then sleeps 50 ms of real time for other
        // threads; it gives up after 10 s.
        while (view.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /**
     * Moves the main looper's clock on by millis and runs what falls due; 0 runs only what is due
     * now.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A map view whose surface is a bitmap. */
    private static final class Surface extends MapView {
        final Bitmap frame;
        private SurfaceHolder holder;

        Surface(Activity activity, int width, int height) {
            super(activity, null);
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public SurfaceHolder getHolder() {
            // Made on first use; every surface callback gets this one holder.
            if (holder == null) {
                holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Canvas lockCanvas() {
                        // Whatever the map draws goes into frame.
                        return new Canvas(frame);
                    }
                };
            }
            return holder;
        }
    }
}
