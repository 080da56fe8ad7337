/*
 * Strategy for mode NONE: on each location update it leaves the view port where it is and only
 * asks RenderControl to redraw.
 */
package ru.pellatec.view.following;

import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.viewport.ViewPort;

final class FollowUserNullStrategy extends FollowUserStrategy {

    /**
     * Keeps only the animation flag, so both first-change flags start true again for whichever
     * following strategy replaces this one.
     */
    FollowUserNullStrategy(FollowUserStrategy previousStrategy) {
        super(previousStrategy.isAnimationAllowed());
    }

    FollowUserNullStrategy(boolean animationAllowed) {
        super(animationAllowed);
    }

    @Override
    void work(ViewPort viewPort, final int realXPositionOnMap, final int realYPositionOnMap) {
        RenderControl.invalidate();
    }

    @Override
    public UserLocationFollower.Mode getRepresentingMode() {
        return UserLocationFollower.Mode.NONE;
    }
}
