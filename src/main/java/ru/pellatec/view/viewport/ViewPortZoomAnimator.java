/*
 * Scales a ViewPort on a timer: for the set duration, every 10 ms tick and the final finish
 * multiply the view's sides by scaleFactor, so the change compounds. ViewPortAnimator creates one
 * for each animation start and stops it with cancel. start does nothing without a scale factor or
 * while a run is in progress.
 */
package ru.pellatec.view.viewport;

import android.os.CountDownTimer;

class ViewPortZoomAnimator {
    private final int TICK_PERIOD = 10;
    private final ViewPort viewPort;

    private ZoomAnimationCountDownTimer timer;
    private int duration;
    private Float scaleFactor;
    private boolean isInProgress;
    private boolean needToStop;

    public ViewPortZoomAnimator(ViewPort viewport) {
        this.viewPort = viewport;
        isInProgress = false;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setScaleFactor(Float factor) {
        if (factor != null) {
            scaleFactor = factor;
        } else {
            scaleFactor = null;
        }
    }

    public void start() {
        // A second start while a run is in progress is ignored.
        if (scaleFactor != null && !isInProgress) {
            isInProgress = true;
            needToStop = false;
            if (timer != null) {
                timer.cancel();
            }
            timer = new ZoomAnimationCountDownTimer();
            timer.start();
        }
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        isInProgress = false;
        needToStop = true;
    }

    /**
     * Both callbacks use scaleWithoutAnimationCancelling so scaling does not cancel the owning
     * animation; a factor of 0.5 applied on two callbacks leaves a quarter of the width.
     */
    private class ZoomAnimationCountDownTimer extends CountDownTimer {
        public ZoomAnimationCountDownTimer() {
            super(duration, TICK_PERIOD);
        }

        @Override
        public void onFinish() {
            viewPort.scaleWithoutAnimationCancelling(scaleFactor);

            if (needToStop) {
                isInProgress = false;
            } else {
                start();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            viewPort.scaleWithoutAnimationCancelling(scaleFactor);
        }
    }
}
