/*
 * Strategy for mode FOLLOWING: it recentres the view port on the user and never changes its
 * height. Only the first location change since the flags were reset may be animated. The flags are
 * inherited from the replaced strategy, so switching between following modes does not replay that
 * first move.
 */
package ru.pellatec.view.following;

import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;

class FollowUserWithoutScalingStrategy extends FollowUserStrategy {

    FollowUserWithoutScalingStrategy(FollowUserStrategy previousStrategy) {
        super(previousStrategy);
    }

    /**
     * Moves viewPort to the current user position
     * @param viewPort current view port
     * @param realXPositionOnMap current user EPSG coordinate on map
     * @param realYPositionOnMap current user EPSG coordinate on map
     */
    @Override
    void work(ViewPort viewPort, final int realXPositionOnMap, final int realYPositionOnMap) {
        // Once this flag is cleared, the animated branch stays off for this strategy and for
        // strategies built from it until a NONE strategy resets it.
        if (isNextLocationChangeFirst()) {
            if (isAnimationAllowed()) {
                ViewPortAnimation viewPortAnimation = createAnimation(viewPort, realXPositionOnMap, realYPositionOnMap);
                viewPort.getAnimator().start(viewPortAnimation);
            } else {
                viewPort.moveWithoutAnimationCancellingTo(realXPositionOnMap, realYPositionOnMap);
            }
            setNextLocationChangeIsFirstValue(false);
        } else {
            viewPort.moveWithoutAnimationCancellingTo(realXPositionOnMap, realYPositionOnMap);
        }
    }

    /**
     * The animation carries only x and y offsets from the current view port position; e.g. view
     * port x 100 and user x 160 give an x offset of 60.
     */
    private ViewPortAnimation createAnimation(ViewPort viewPort, final int realXPositionOnMap, final int realYPositionOnMap) {
        ViewPortAnimation viewPortAnimation = new ViewPortAnimation();
        viewPortAnimation.setOffsetX(realXPositionOnMap - viewPort.getX());
        viewPortAnimation.setOffsetY(realYPositionOnMap - viewPort.getY());
        return viewPortAnimation;
    }

    @Override
    public UserLocationFollower.Mode getRepresentingMode() {
        return UserLocationFollower.Mode.FOLLOWING;
    }
}
