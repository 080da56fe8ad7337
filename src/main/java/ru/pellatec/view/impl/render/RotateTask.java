/*
 * Eases the map's rotation angle toward a target on a timer. Sources enable rotation through bit
 * flags. setTarget folds each heading to the nearest equivalent turn and smooths it with a
 * low-pass filter. Every 100 ms, run moves the current angle part of the way and asks for a
 * redraw. Accepting a source while the regular bitmap factory is active switches to the circle
 * strategy; dropping the last source resets both angles and switches back. Each switch is followed
 * by recreating the render.
 */
package ru.pellatec.view.impl.render;

import java.util.TimerTask;

import ru.pellatec.system.ThreadPool;
import ru.pellatec.system.Timer;

public class RotateTask extends TimerTask {

    /**
     * Bit flags combined in acceptState; bearing input overrides compass input while both are
     * accepted.
     */
    public static final int SOURCE_COMPASS = 2;
    public static final int SOURCE_BEARING = 4;
    private static final int SOURCE_DISCARD_ALL = 0;

    private volatile int currentAngle;
    private volatile int targetAngle;
    private volatile int acceptState;
    private final Filter filter;

    public RotateTask() {
        currentAngle = 0;
        targetAngle = 0;
        // Ticks every 100 ms after an initial 100 ms delay.
        Timer.schedule(this, 100, 100);
        filter = new LowPassFilter(7, 0.5f);
        acceptState = SOURCE_DISCARD_ALL;
    }

    @Override
    public synchronized void run() {
        if (currentAngle == targetAngle || isDiscardAllState()) {
            return;
        }
        // Steps shrink with the gap. A gap of 200 moves 200/28 = 7, 100 moves 100/14 = 7, 30 moves
        // 4, and 5 moves at least 1. Gaps of 3 or less jump straight to the target.
        int delta = targetAngle - currentAngle;
        int diff = Math.abs(delta);
        if (diff > 180) {
            delta = delta / 28;
        } else if (diff > 90) {
            delta = delta / 14;
        } else if (diff > 45) {
            delta = delta / 7;
        } else if (diff > 22) {
            delta = delta / 7;
        } else if (diff > 10) {
            delta = delta / 7;
        } else if (diff > 3) {
            delta = delta > 0 ? Math.max(1, delta / 7) : Math.min(-1, delta / 7);
        }

        currentAngle += delta;

        // A redraw is queued on the pool, and it only invalidates when RenderControl reports full
        // rendering.
        final Runnable renderControlInvalidate = new Runnable() {

            @Override
            public void run() {
                if (RenderControl.isFullRendered()) {
                    RenderControl.invalidate();
                }
            }
        };
        ThreadPool.execute(renderControlInvalidate);
    }

    public synchronized void acceptSource(int source) {
        // OR adds the source. The strategy switch happens only while the regular factory is
        // active, so repeated accepts do not recreate again.
        acceptState |= source;
        if (!isDiscardAllState() && BitmapFactory.instance.isRegualarFactory()) {
            BitmapFactory.instance.changeStrategy(BitmapFactory.instance.circleBitmapFactory);
            final Runnable recreator = new Runnable() {
                @Override
                public void run() {
                    RenderControl.recreate();
                }
            };
            ThreadPool.execute(recreator);
        }
    }

    public synchronized void discardSource(int source) {
        // Clearing an unset flag changes nothing. When no source remains, both angles snap to zero
        // at once instead of easing.
        acceptState &= ~source;
        if (isDiscardAllState()) {
            targetAngle = 0;
            currentAngle = 0;
            if (!BitmapFactory.instance.isRegualarFactory()) {
                BitmapFactory.instance.changeStrategy(BitmapFactory.instance.renderedBitmapFactory);
                final Runnable recreator = new Runnable() {
                    @Override
                    public void run() {
                        RenderControl.recreate();
                    }
                };
                ThreadPool.execute(recreator);
            }

        }
    }

    public synchronized void setTarget(float target, int source) {
        if (!isAcceptSource(source)) {
            return;
        }

        // Compass readings are dropped while bearing is also accepted.
        if (isAcceptSource(SOURCE_BEARING) && source == SOURCE_COMPASS) {
            return;
        }

        // Truncates to a whole degree; for example, 359.7 gives 719/2 = 359. It then keeps
        // whichever of f, f-360 and f+360 lies nearest the current target. With target 10 and f
        // 359, f-360 = -1 is chosen, so crossing north continues smoothly instead of spinning
        // back.
        int f = ((int) (target * 2)) / 2;
        int res = 0;
        res = f - 360;
        if (Math.abs(targetAngle - (f + 360)) < Math.abs(targetAngle - res)) {
            res = f + 360;
        }

        if (Math.abs(targetAngle - f) > Math.abs(targetAngle - res)) {
            f = res;
        }

        // The target changes only when the filter reports a value ready, and that value is
        // truncated to int.
        if (filter.filter(f)) {
            targetAngle = (int) filter.filtred();
        }
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    public float getTargetAngle() {
        return targetAngle;
    }

    private boolean isDiscardAllState() {
        return acceptState == SOURCE_DISCARD_ALL;
    }

    public boolean isAcceptSource(int source) {
        // True when any bit of source is currently accepted.
        return (source & acceptState) > 0;
    }
}
