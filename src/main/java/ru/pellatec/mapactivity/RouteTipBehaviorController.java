/*
 * Fills the route tip panel's image, distance and text views from UserLocationFollower tip
 * updates. The constructor looks up the three child views and registers the controller as a
 * follower listener, so updates arrive from then on. onDestroy must be called to unregister it;
 * otherwise the follower keeps a reference to the panel's views. Of the listener callbacks, only
 * actualizeNextTip changes the views.
 */
package ru.pellatec.mapactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.motorcarroute.Tip;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.view.following.UserLocationFollower;
import ru.pellatec.view.following.UserLocationFollowerListener;

/**
 * Shows in the route tip panel the next tip of the route the navigator follows and the distance
 * to it; the panel is emptied while the user is off the route.
 */
final class RouteTipBehaviorController implements UserLocationFollowerListener {
    private final ImageView image;
    private final TextView distance;
    private final TextView description;
    private final UserLocationFollower userFollower;

    RouteTipBehaviorController(View routeTip, UserLocationFollower userFollower) {
        image = (ImageView) routeTip.findViewById(R.id.route_tip_image);
        distance = (TextView) routeTip.findViewById(R.id.route_tip_distance);
        description = (TextView) routeTip.findViewById(R.id.route_tip_description);
        this.userFollower = userFollower;
        userFollower.addListener(this);
    }

    public void onDestroy() {
        userFollower.removeListener(this);
    }

    @Override
    public void actualizeNextTip(Tip tip, double distanceToTip, boolean offRoute) {
        // A null tip blanks the image and both texts and returns before anything else is read.
        if (tip == null) {
            image.setImageDrawable(null);
            distance.setText("");
            description.setText("");
            return;
        }
        // The icon comes from the tip type. The distance is turned into kilometres before
        // HumanizeToolkit formats it, so 1500 metres is passed as 1.5f.
        image.setImageResource(Tip.getImageResourceByTipType(tip.getType()));
        // The distance comes in metres.
        distance.setText(HumanizeToolkit.length((float) (distanceToTip / 1000)));
        // For a ring tip the tip's text is a format string that takes the exit index, so exit 2 is
        // put into the sentence; any other tip's text is shown as it is.
        description.setText(Tip.isRing(tip) ? String.format(tip.toString(), tip.getExitIndex()) : tip.toString());
    }

    /**
     * These following-mode callbacks are empty, so mode changes leave the panel as it is.
     */
    @Override
    public void onUserFollowingModeTurnedOn() {
    }

    @Override
    public void onDeterminationOfCurrentUserPositionStarted() {
    }

    @Override
    public void onCurrentUserPositionNotFound() {
    }

    @Override
    public void onUserFollowingModeWithScalingTurnedOn() {
    }

    @Override
    public void onUserFollowingCanceled() {
    }
}
