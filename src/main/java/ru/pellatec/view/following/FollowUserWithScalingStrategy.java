package ru.pellatec.view.following;

import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;

final class FollowUserWithScalingStrategy extends FollowUserStrategy {

    /**
     * Target height is getMinHeight() times this factor; for example, a minimum height of 200
     * gives 3000.
     */
    private static final int MINIMUM_MAP_HEIGHT_FACTOR = 15;

    FollowUserWithScalingStrategy(FollowUserStrategy previousStrategy) {
        super(previousStrategy);
    }

    /**
     * Changes viewPort coordinates regarding current user location and its scale factor.
     * @param viewPort current view port
     * @param realXPositionOnMap current user EPSG coordinate on map
     * @param realYPositionOnMap current user EPSG coordinate on map
     */
    @Override
    void work(ViewPort viewPort, final int realXPositionOnMap, final int realYPositionOnMap) {
        // A first move or first scaling may be animated, while later updates jump straight to the
        // target. Each branch clears only the flags it has handled.
        if (isNextLocationChangeFirst() && isNextScalingFirst()) {
            moveAndScaleFirstTime(realXPositionOnMap, realYPositionOnMap, viewPort);
        } else if (isNextLocationChangeFirst()) {
            // Scaling was already done under an earlier strategy, so only the height is set here
            // and the move still counts as the first one.
            viewPort.setHeight(calculateViewPortHeight(viewPort));
            moveFirstTime(realXPositionOnMap, realYPositionOnMap, viewPort);
        } else if (isNextScalingFirst()) {
            // This happens after switching from FOLLOWING, when the move was already done. The
            // view port jumps to the user, then the height change is animated once.
            viewPort.moveWithoutAnimationCancellingTo(realXPositionOnMap, realYPositionOnMap);
            scaleFirstTime(viewPort);
        } else {
            viewPort.moveWithoutAnimationCancellingTo(realXPositionOnMap, realYPositionOnMap);
            viewPort.setHeight(calculateViewPortHeight(viewPort));
        }
    }

    /**
     * Moves to the current user position and adjusts the height of the view port.
     * @param realXPositionOnMap current user EPSG coordinate on map
     * @param realYPositionOnMap current user EPSG coordinate on map
     * @param viewPortAnimator view port to move
     */
    protected void moveAndScaleFirstTime(final int realXPositionOnMap, final int realYPositionOnMap, ViewPort viewPortAnimator) {
        if (isAnimationAllowed()) {
            // A single animation covers both the offset and the height, so the view pans and zooms
            // together.
            ViewPortAnimation fromCurrentToGlobal = createAnimation(viewPortAnimator, realXPositionOnMap, realYPositionOnMap, true);
            viewPortAnimator.getAnimator().start(fromCurrentToGlobal);
        } else {
            viewPortAnimator.moveWithoutAnimationCancellingTo(realXPositionOnMap, realYPositionOnMap);
            viewPortAnimator.setHeight(calculateViewPortHeight(viewPortAnimator));
        }
        // Both flags are cleared even when animation is off, so later updates never start another
        // animation.
        setNextLocationChangeIsFirstValue(false);
        setNextScalingIsFirstValue(false);
    }

    /**
     * Moves to the current user position.
     * @param realXPositionOnMap current user EPSG coordinate on map
     * @param realYPositionOnMap current user EPSG coordinate on map
     * @param viewPortAnimator view port to move
     */
    protected void moveFirstTime(final int realXPositionOnMap, final int realYPositionOnMap, ViewPort viewPortAnimator) {
        if (isAnimationAllowed()) {
            // The height offset is computed here too, so this animation also changes the height.
            ViewPortAnimation fromCurrentToGlobal = createAnimation(viewPortAnimator, realXPositionOnMap, realYPositionOnMap, true);
            viewPortAnimator.getAnimator().start(fromCurrentToGlobal);
        } else {
            viewPortAnimator.moveWithoutAnimationCancellingTo(realXPositionOnMap, realYPositionOnMap);
        }
        setNextLocationChangeIsFirstValue(false);
    }

    /**
     * Adjusts view port height to the current scale factor.
     * @param viewPortAnimator view port to scale
     */
    protected void scaleFirstTime(ViewPort viewPortAnimator) {
        if (isAnimationAllowed()) {
            ViewPortAnimation fromGlobalToCurrent = createScaleAnimation(viewPortAnimator);
            viewPortAnimator.getAnimator().start(fromGlobalToCurrent);
        } else {
            viewPortAnimator.setHeight(calculateViewPortHeight(viewPortAnimator));
        }
        setNextScalingIsFirstValue(false);
    }

    /**
     * Offsets are relative to the current view port; for example, a user at x=1000 with the view
     * port at x=900 gives offsetX=100. The height offset is only set when adjustsHeight is true.
     */
    private ViewPortAnimation createAnimation(ViewPort viewPortAnimator, final int realXPositionOnMap, final int realYPositionOnMap, boolean adjustsHeight) {
        ViewPortAnimation viewPortAnimation = new ViewPortAnimation();
        viewPortAnimation.setOffsetX(realXPositionOnMap - viewPortAnimator.getX());
        viewPortAnimation.setOffsetY(realYPositionOnMap - viewPortAnimator.getY());
        if (adjustsHeight) {
            viewPortAnimation.setHeightOffset(calculateViewPortHeight(viewPortAnimator) - viewPortAnimator.getHeight());
        }
        return viewPortAnimation;
    }

    private ViewPortAnimation createScaleAnimation(ViewPort viewPortAnimator) {
        ViewPortAnimation viewPortAnimation = new ViewPortAnimation();
        viewPortAnimation.setHeightOffset(calculateViewPortHeight(viewPortAnimator) - viewPortAnimator.getHeight());
        return viewPortAnimation;
    }

    /**
     * The result depends only on the minimum height, not on the current zoom, so any manual zoom
     * is undone on the next scaling update.
     */
    private float calculateViewPortHeight(ViewPort viewPort) {
        return viewPort.getMinHeight() * MINIMUM_MAP_HEIGHT_FACTOR;
    }

    @Override
    public UserLocationFollower.Mode getRepresentingMode() {
        return UserLocationFollower.Mode.FOLLOWING_AND_SCALING;
    }
}
