package ru.pellatec.view.following;

import ru.pellatec.view.viewport.ViewPort;

/**
 * Base of the follow strategies. A new strategy is built from the previous one so the "first"
 * flags and the animation setting carry across mode switches.
 */
abstract class FollowUserStrategy {

    private boolean nextLocationChangeIsFirst;
    private boolean nextScalingIsFirst;
    private final boolean animationAllowed;

    /**
     * Sets the flags #nextLocationChangeIsFirst and #nextScalingIsFirst to true by default.
     * @param animationAllowed defines whether animation of following current user position is allowed
     */
    FollowUserStrategy(boolean animationAllowed) {
        // Both flags start true, so the first update after creating a strategy is handled as a
        // first move and a first scaling.
        this(true, true, animationAllowed);
    }

    private FollowUserStrategy(boolean nextLocationChangeIsFirst, boolean nextScalingIsFirst, boolean animationAllowed) {
        this.nextLocationChangeIsFirst = nextLocationChangeIsFirst;
        this.nextScalingIsFirst = nextScalingIsFirst;
        this.animationAllowed = animationAllowed;
    }

    /**
     * Copies the flags as they are, so switching between FOLLOWING and FOLLOWING_AND_SCALING does
     * not replay the first move animation.
     */
    FollowUserStrategy(FollowUserStrategy previousStrategy) {
        this(
                previousStrategy.nextLocationChangeIsFirst,
                previousStrategy.nextScalingIsFirst,
                previousStrategy.animationAllowed
        );
    }

    /**
     * Defines whether the next position changing is first.
     * The variable #nextLocationChangeIsFirst makes sense when animation is enabled.
     * @return true if the next position changing is first; otherwise, false
     */
    protected boolean isNextLocationChangeFirst() {
        return nextLocationChangeIsFirst;
    }

    /**
     * Sets the value showing whether the next position changing is first.
     * Parameter value will be assigned to the flag #nextLocationChangeIsFirst.
     * @param nextLocationChangeIsFirst the value defining whether the next position changing is first
     */
    protected void setNextLocationChangeIsFirstValue(boolean nextLocationChangeIsFirst) {
        this.nextLocationChangeIsFirst = nextLocationChangeIsFirst;
    }

    /**
     * Defines whether next scaling up is the first one.
     * The variable #nextScalingIsFirst makes sense when animation is enabled.
     * @return true if next scaling up is the first one; otherwise, false
     */
    protected boolean isNextScalingFirst() {
        return nextScalingIsFirst;
    }

    /**
     * Sets the value showing whether the next scaling up the first one.
     * Parameter value will be assigned to the flag #nextScalingIsFirst.
     * @param nextScalingIsFirst the value defining whether the next scaling up is the first one
     */
    protected void setNextScalingIsFirstValue(boolean nextScalingIsFirst) {
        this.nextScalingIsFirst = nextScalingIsFirst;
    }

    /**
     * Determines whether animation of following current user map position is allowed.
     * @return true if animation of following current user map position is allowed; otherwise, false
     */
    protected boolean isAnimationAllowed() {
        return animationAllowed;
    }

    /**
     * Used by callers to learn the current mode, since the strategy object itself is the only
     * record of the mode.
     */
    public abstract UserLocationFollower.Mode getRepresentingMode();

    /**
     * Called on every location update with the position already truncated to int EPSG:3395 map
     * units.
     */
    abstract void work(ViewPort viewPort, int realXPositionOnMap, int realYPositionOnMap);
}
