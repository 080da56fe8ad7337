/*
 * Owns the current follow strategy and replaces it on every mode change, passing the old strategy
 * to the new one so the first-change flags and the animation flag carry over. A zoom can swap
 * scaling following for plain following; the first modifyViewPort call after the delay swaps it
 * back and then moves the view port.
 */
package ru.pellatec.view.following;

import android.util.Log;

import ru.pellatec.view.viewport.ViewPort;

final class UserFollowViewPortModifier {

    private FollowUserStrategy followStrategy;
    private boolean needToEnableFollowingWithScaling;
    private long scaleDisablingTime;
    private final long timeBeforeReenablingScaling;

    UserFollowViewPortModifier(boolean animationAllowed, long timeBeforeReenablingScaling) {
        followStrategy = new FollowUserNullStrategy(animationAllowed);
        this.timeBeforeReenablingScaling = timeBeforeReenablingScaling;
    }

    void changeFollowMode(UserLocationFollower.Mode mode) {
        // Any explicit mode change cancels a pending return to scaling.
        needToEnableFollowingWithScaling = false;
        switch (mode) {
            case FOLLOWING:
                followStrategy = new FollowUserWithoutScalingStrategy(followStrategy);
                break;
            case FOLLOWING_AND_SCALING:
                followStrategy = new FollowUserWithScalingStrategy(followStrategy);
                break;
            case NONE:
                followStrategy = new FollowUserNullStrategy(followStrategy);
                break;
            default:
                Log.e("4geo", getClass().toString() + ": an unknown instance of " + UserLocationFollower.Mode.class.toString() + " is received!");
                followStrategy = new FollowUserNullStrategy(followStrategy);
                break;
        }
    }

    UserLocationFollower.Mode getMode() {
        return followStrategy.getRepresentingMode();
    }

    public void temporaryDisableScaling() {
        // Only scaling following is paused; in other modes a zoom changes nothing.
        if (followStrategy.getRepresentingMode() == UserLocationFollower.Mode.FOLLOWING_AND_SCALING) {
            followStrategy = new FollowUserWithoutScalingStrategy(followStrategy);
            needToEnableFollowingWithScaling = true;
            scaleDisablingTime = System.currentTimeMillis();
        }
    }

    public void modifyViewPort(ViewPort viewPort, int realXPositionOnMap, int realYPositionOnMap) {
        // More than the delay must pass: with the default 3400 ms, an update 3400 ms after the
        // zoom keeps plain following and one at 3401 ms restores scaling.
        if (needToEnableFollowingWithScaling && timeBeforeReenablingScaling < System.currentTimeMillis() - scaleDisablingTime) {
            followStrategy = new FollowUserWithScalingStrategy(followStrategy);
            needToEnableFollowingWithScaling = false;
        }
        followStrategy.work(viewPort, realXPositionOnMap, realYPositionOnMap);
    }
}
