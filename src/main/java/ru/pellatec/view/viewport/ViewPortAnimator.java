/*
 * Animates a ViewPort by pairing a property animator for centre position and height with a
 * ViewPortZoomAnimator for timed scaling, both built fresh on every start and run together. start
 * force-cancels whatever was running, records the animation as current and resets the cancel
 * flags. The end listener then decides whether to stop, or to rerun an infinite animation from the
 * viewport's new position. cancel is soft and lets an animation reach its minimum execution count,
 * while forcedCancel tears both animators down at once. Setters write through the viewport's
 * WithoutAnimationCancelling methods so frames do not cancel their own animation.
 */
package ru.pellatec.view.viewport;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

public final class ViewPortAnimator {
    private final ViewPort viewPort;
    private ObjectAnimator objectAnimator;
    private ViewPortZoomAnimator zoomAnimator;
    private ViewPortAnimation currentAnimation = null;

    /**
     * Soft cancel request, honoured at the end of a run once isExecutedEnoughTimes holds.
     */
    private boolean animationWasAskedToCancel;
    /**
     * Set by forcedCancel and cleared by the next start; makes the end listener discard the
     * animation.
     */
    private boolean animationWasForcedToCancel;

    public ViewPortAnimator(ViewPort viewPort) {
        this.viewPort = viewPort;
    }

    /**
     * Synchronized on this animator together with cancel and forcedCancel, so a start cannot
     * interleave with a teardown.
     */
    public synchronized void start(ViewPortAnimation animation, Runnable animationEndedCallback) {
        this.forcedCancel();

        currentAnimation = animation;
        animationWasAskedToCancel = false;
        animationWasForcedToCancel = false;

        startWithoutCanceling(animation, animationEndedCallback);
    }

    public void start(ViewPortAnimation animation) {
        start(animation, null);
    }

    public void addListener(Animator.AnimatorListener listener) {
        // Attaches only to the ObjectAnimator of the current run; each start or infinite rerun
        // builds a new one without this listener.
        objectAnimator.addListener(listener);
    }

    private void startWithoutCanceling(ViewPortAnimation animation, Runnable animationEndedCallback) {
        setUpZoomAnimatorWith(animation);
        setUpObjectAnimatorWith(animation, animationEndedCallback);

        objectAnimator.start();
        zoomAnimator.start();
    }

    private void setUpZoomAnimatorWith(ViewPortAnimation animation) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }

        zoomAnimator = new ViewPortZoomAnimator(viewPort);

        zoomAnimator.setDuration(animation.getDuration());
        zoomAnimator.setScaleFactor(animation.getScaleFactor());
    }

    private void setUpObjectAnimatorWith(final ViewPortAnimation animation,
                                         final Runnable animationEndedCallback) {
        // Targets this object, so ObjectAnimator drives the X, Y and Height properties through the
        // setters named after them below.
        objectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this,
                        castValueHoldersToArray(getValueHoldersFrom(animation)))
                .setDuration(animation.getDuration());

        objectAnimator.setInterpolator(animation.getInterpolator());

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // Counted before the checks below so isExecutedEnoughTimes includes the run that
                // just ended.
                animation.onExecutionEnded();

                if (animationEndedCallback != null) {
                    animationEndedCallback.run();
                }

                if (animationWasForcedToCancel) {
                    forcedCancelNotSynchronized();
                } else if (animationWasAskedToCancel && animation.isExecutedEnoughTimes()) {
                    forcedCancelNotSynchronized();
                } else if (animation.isInfinite()) {
                    // Reruns reuse the same animation but pass no callback, so
                    // animationEndedCallback fires only after the first run.
                    startWithoutCanceling(animation, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Only non-null fields become properties, and start values are read at set-up: with X at 500
     * and an offset of 100 the run animates 500 to 600, and an infinite rerun then goes 600 to
     * 700. setScaleFactor clears heightOffset, so a scaling animation adds no Height property and
     * leaves scaling to the zoom animator.
     */
    private List<PropertyValuesHolder> getValueHoldersFrom(ViewPortAnimation animation) {
        List<PropertyValuesHolder> valueHolders = new ArrayList<PropertyValuesHolder>();

        if (animation.getOffsetX() != null) {
            valueHolders.add(PropertyValuesHolder.ofInt(
                    "X", viewPort.getX(), viewPort.getX() + animation.getOffsetX()));
        }
        if (animation.getOffsetY() != null) {
            valueHolders.add(PropertyValuesHolder.ofInt(
                    "Y", viewPort.getY(), viewPort.getY() + animation.getOffsetY()));
        }
        if (animation.getHeightOffset() != null) {
            valueHolders.add(PropertyValuesHolder.ofFloat(
                    "Height", viewPort.getHeight(), viewPort.getHeight() + animation.getHeightOffset()));
        }

        return valueHolders;
    }

    private PropertyValuesHolder[] castValueHoldersToArray(List<PropertyValuesHolder> list) {
        PropertyValuesHolder[] array = new PropertyValuesHolder[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public void cancel(ViewPortAnimation animation) {
        // The identity check ignores requests made for animations that are no longer current.
        if (animation == currentAnimation) {
            this.cancel();
        }
    }

    public void forcedCancel(ViewPortAnimation animation) {
        if (animation == currentAnimation) {
            this.forcedCancel();
        }
    }

    public synchronized void cancel() {
        animationWasAskedToCancel = true;

        // Stops at once if the minimum run count is already met; otherwise the end listener stops
        // it after a later run.
        if (currentAnimation != null && currentAnimation.isExecutedEnoughTimes()) {
            forcedCancelNotSynchronized();
        }
    }

    /**
     * Nulls both animators and the current animation so identity checks and later cancels see
     * nothing running.
     */
    private void forcedCancelNotSynchronized() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }

        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }

        currentAnimation = null;
    }

    public synchronized void forcedCancel() {
        animationWasForcedToCancel = true;
        forcedCancelNotSynchronized();
    }

    private void setX(int x) {
        // Keeps the current Y so the X and Y properties move independently.
        viewPort.moveWithoutAnimationCancellingTo(x, viewPort.getY());
    }

    private void setY(int y) {
        viewPort.moveWithoutAnimationCancellingTo(viewPort.getX(), y);
    }

    private void setHeight(float h) {
        viewPort.setHeightWithoutAnimationCancelling(h);
    }
}
