/*
 * Holds the visible map rectangle and the only paths that change it: pan, scale, set height, move
 * to a point, or show an envelope or the full extent. Each change goes through ViewPortLimitation,
 * which clamps the rectangle in place against the minimum and maximum views and keeps its centre
 * inside the full extent. Most public changers cancel a running ViewPortAnimator animation first,
 * while the matching WithoutAnimationCancelling variants are what the animators call on each
 * frame. A 100 ms timer, restarted by every size change, tells listeners when a burst of changes
 * has settled.
 */
package ru.pellatec.view.viewport;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.CountDownTimerWithStatus;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.view.MapData;
import ru.pellatec.view.impl.render.RenderControl;

public class ViewPort {
    private static final float TAN_60 = (float) Math.tan(1.0466666666666666);
    /**
     * Height is SCALE_FACTOR times the view's area, so halving both sides divides the height by
     * four; setHeightWithoutAnimationCancelling inverts this.
     */
    private static final float SCALE_FACTOR = 0.28879312f /  TAN_60/ 1000.00f;

    /**
     * Set only after setCurrentView has accepted a view; isValid stays false until then.
     */
    private boolean isInitialized;

    private static final int ZOOM_END_TIMER_INTERVAL = 100;

    private final List<ViewPortListener> listeners = new ArrayList<ViewPortListener>();

    private final Rect currentView = new Rect();
    private final ImmutableRectShell currentViewShell = new ImmutableRectShell(currentView);
    private final ViewPortAnimator animator;

    /**
     * Snapshot of the view taken at the first change of a burst, compared with the final view when
     * zoomEndTimer finishes.
     */
    private final Rect beforeZoomView = new Rect();

    /**
     * Restarted by every setCurrentView call, so it finishes only once view changes pause for
     * ZOOM_END_TIMER_INTERVAL ms.
     */
    private final CountDownTimerWithStatus zoomEndTimer = new CountDownTimerWithStatus(ZOOM_END_TIMER_INTERVAL, ZOOM_END_TIMER_INTERVAL) {
        @Override
        public void onFinish() {
            // Listeners hear about the burst only if the same side comparison that setCurrentView
            // passes as isZoomOut holds between the pre-burst snapshot and the current view.
            if(RectToolkit.isAtLeastOneSideSmaller(beforeZoomView, currentView)) {
                for(ViewPortListener listener: listeners) {
                    listener.onZoomOutFinished();
                }
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }
    };


    private final ViewPortLimitation viewPortLimitation;


    public ViewPort(MapData mapData) {
        animator = new ViewPortAnimator(this);
        viewPortLimitation = new ViewPortLimitation(mapData);
        // Registered so the limits are recomputed when town geometry is loaded again.
        Configuration.addTownListener(viewPortLimitation);
    }

    /**
     * Static so ViewPortAnimation can turn rectangles into heights without an instance.
     */
    public static float calculateHeightOfViewWith(int width, int height) {
        return SCALE_FACTOR * width * height;
    }

    public boolean isCurrentViewChangableTo(Rect view) {
        return viewPortLimitation.isViewPortValid(view);
    }

    public boolean isPositionReachable(int x, int y) {
        // Reachable means inside the largest allowed view, not inside the full extent itself.
        return viewPortLimitation.getMaxViewPort().contains(x, y);
    }

    public ViewPortAnimator getAnimator() {
        return animator;
    }

    public int getX() {
        return currentView.centerX();
    }

    public int getY() {
        return currentView.centerY();
    }

    public float getHeight() {
        return calculateHeightOfViewWith(currentView.width(), currentView.height());
    }

    public float getMinHeight() {
        return calculateHeightOfViewWith(
                viewPortLimitation.getMinViewPort().width(),
                viewPortLimitation.getMinViewPort().height());
    }

    public float getMaxHeight() {
        return calculateHeightOfViewWith(
                viewPortLimitation.getMaxViewPort().width(),
                viewPortLimitation.getMaxViewPort().height());
    }

    public ImmutableRectShell getCurrentView() {
        return currentViewShell;
    }

    public ViewPortLimitation getLimitation() {
        return viewPortLimitation;
    }

    public void addListener(ViewPortListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ViewPortListener listener) {
        listeners.remove(listener);
    }

    /**
     * The argument is mutated by validation and copied into currentView only if the corrected
     * rectangle passes; a rejected view leaves currentView unchanged but still restarts the
     * zoom-end timer.
     */
    private void setCurrentView(Rect view) {
        initializeZoomEndTimer(RectToolkit.isAtLeastOneSideSmaller(currentView, view));

        viewPortLimitation.validateViewPort(view);
        if (viewPortLimitation.isViewPortValid(view)) {
            currentView.set(view);
            isInitialized = true;
        }
    }

    /**
     * The snapshot is taken only when no countdown is running, so rapid successive changes are
     * compared against the view before the first of them.
     */
    private void initializeZoomEndTimer(boolean isZoomOut) {
        if(!zoomEndTimer.isActive()) {
            beforeZoomView.set(currentView);
        }

        if(isZoomOut) {
            zoomEndTimer.cancel();
        }

        zoomEndTimer.start();
    }

    public void offsetCurrentView(int offsetX, int offsetY) {
        animator.forcedCancel();
        offsetCurrentViewWithoutAnimationCancelling(offsetX, offsetY);
    }

    protected void offsetCurrentViewWithoutAnimationCancelling(int offsetX, int offsetY) {
        // Offsets currentView in place; the limitation then pulls its centre back into the full
        // extent, and neither the zoom timer nor a redraw is triggered here.
        viewPortLimitation.offsetViewPort(currentView, offsetX, offsetY);
    }

    public void scale(float scale) {
        animator.forcedCancel();
        scaleWithoutAnimationCancelling(scale);
    }

    protected void scaleWithoutAnimationCancelling(float scale) {
        setCurrentViewSizes(currentView.width() * scale, currentView.height() * scale);
    }

    /**
     * Resizes around the current centre: with a 400-wide view and w of 200, deltaH is 100, so left
     * gains 100 and right loses 100, keeping centerX.
     */
    private void setCurrentViewSizes(float w, float h) {
        int screenWidth = currentView.width();
        int screenHeight = currentView.height();

        float deltaH = (screenWidth - w) / 2.0F;
        float deltaV = (screenHeight - h) / 2.0F;

        Rect newEnvelope = new Rect(
                Math.round(currentView.left + deltaH),
                Math.round(currentView.top + deltaV),
                Math.round(currentView.right - deltaH),
                Math.round(currentView.bottom - deltaV)
        );

        setCurrentView(newEnvelope);

        RenderControl.invalidate();
    }

    public void setHeight(float height) {
        animator.forcedCancel();
        setHeightWithoutAnimationCancelling(height);
    }

    protected void setHeightWithoutAnimationCancelling(float height) {
        float ratio = getRatio(currentView.width(), currentView.height());
        // Inverse of calculateHeightOfViewWith at the current aspect ratio: h squared times ratio
        // times SCALE_FACTOR equals the requested height, and w is h times ratio.
        float h = (float) Math.sqrt(height / SCALE_FACTOR / ratio);
        float w = h * ratio;
        setCurrentViewSizes(w, h);
    }

    private float getRatio(float w, float h) {
        float ratio = w / h;
        // A zero width gives 0 and a zero-by-zero view gives NaN; both fall back to a square
        // ratio.
        if (ratio == 0.0F || Float.isNaN(ratio)) {
            return 1;
        } else {
            return ratio;
        }
    }

    public void fullExtent() {
        animator.forcedCancel();
        // A copy is passed because setCurrentView validates its argument in place, which must not
        // alter the stored maximum.
        setCurrentView(viewPortLimitation.getMaxViewPortCopy());
        RenderControl.fullRender();
    }

    public void moveTo(int x, int y) {
        animator.forcedCancel();
        moveWithoutAnimationCancellingTo(x, y);
    }

    public void moveWithoutAnimationCancellingTo(int x, int y) {
        // Top-left corner that centres the view on (x, y): for width 400 and x of 1000, newX is
        // 800. The int cast truncates toward zero.
        int newX = (int) ((float) x - (float) currentView.width() / 2.0F);
        int newY = (int) ((float) y - (float) currentView.height() / 2.0F);

        offsetCurrentViewWithoutAnimationCancelling(
                newX - currentView.left,
                newY - currentView.top);

        RenderControl.invalidate();
    }

    /**
     * Unlike the other public changers, this does not cancel a running animation.
     */
    public void showEnvelope(Rect envelope) {
        setCurrentView(envelope);
        RenderControl.fullRender();
    }

    public void onMapSizesChanged() {
        viewPortLimitation.onMapSizesChanged();
        // Re-clamps the current view against the new limits without touching the zoom-end timer or
        // isInitialized.
        viewPortLimitation.validateViewPort(currentView);
    }


    public boolean isValid() {
        return isInitialized && viewPortLimitation.isValid();
    }
}
