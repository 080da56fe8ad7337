/*
 * Drives the location button. Its image mirrors the location follower's mode. Each click steps the
 * mode in a cycle from none, to following, to following with scaling, and back to none, and turns
 * the GPS rotate preference on only for the scaling mode. When the info card starts expanding to
 * maximum or medium size, the click handler is removed. A fresh handler is installed when the card
 * starts expanding to minimum or starts contracting. onDestroy unsubscribes from both sources and
 * drops every reference.
 */
package ru.pellatec.mapactivity;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.BehaviorControllerListener;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.motorcarroute.Tip;
import ru.pellatec.view.following.UserLocationFollower;
import ru.pellatec.view.following.UserLocationFollowerListener;

public final class IButtonBehaviorController implements BehaviorControllerListener, UserLocationFollowerListener {
    private ImageButton button;
    private MovementBehaviorController infoCardBehaviorController;
    private UserLocationFollower userFollower;

    public IButtonBehaviorController(ImageButton button,
	                                 MovementBehaviorController controller,
	                                 UserLocationFollower userFollower) {
	    this.button = button;
		infoCardBehaviorController = controller;
        this.userFollower = userFollower;

		userFollower.addListener( this );
		// The initial image is set from the current mode, since the listener reports only later
		// changes.
		switch (userFollower.getMode()) {
			case NONE:
				button.setImageResource( R.xml.i_button_selector );
				break;
			case FOLLOWING:
				button.setImageResource( R.drawable.boob_pressed );
				break;
			case FOLLOWING_AND_SCALING:
				button.setImageResource( R.drawable.arrow );
				break;
			default:
				Log.e( "4geo", getClass().toString() + ": unrecognized UserLocationFollower.Mode received" );
		}

        // The card controller may be null; then the click handler stays attached for the life of
        // this object.
        if(controller != null){
            controller.addListener(this);
        }

        setUpButtonOnClickListener();
    }

    private void setUpButtonOnClickListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at click time rather than tracked here, so the cycle continues
                // from whatever mode the follower is in, even if it was changed elsewhere.
                switch (userFollower.getMode())
                {
                    case NONE:
                        userFollower.followMe();
                        MapState.changeGpsRotatePreference( false );
                        break;
                    case FOLLOWING:
                        userFollower.followMeWithScaling();
                        MapState.changeGpsRotatePreference( true );
                        break;
                    case FOLLOWING_AND_SCALING:
                        userFollower.cancelFollowMode();
                        MapState.changeGpsRotatePreference( false );
                        break;
                    default:
                        Log.e( "4geo", IButtonBehaviorController.this.getClass().toString() + ": unrecognized UserLocationFollower.Mode received" );
                }
            }
        });
    }

    /**
     * Fields are nulled after unsubscribing, so the image callbacks and the handler removal, which
     * check button for null, do nothing afterwards.
     */
    public void onDestroy() {
        if(infoCardBehaviorController != null){
            infoCardBehaviorController.removeListener(this);
        }

        if (userFollower != null){
            userFollower.removeListener( this );
        }

        button = null;
        infoCardBehaviorController = null;
        userFollower = null;
    }



    @Override
    public void onGeoobjectInfoCardContracted() {

    }

    @Override
    public void onGeoobjectInfoCardContractingStarted() {
        // Each call builds a new anonymous listener that replaces any listener already on the
        // button.
        setUpButtonOnClickListener();
    }

    @Override
    public void onGeoobjectInfoCardStartedScrollUp() {

    }

    @Override
    public void onGeoobjectInfoCardMaximumExpandingStarted(int height) {
		removeButtonOnClickListener();
    }

    @Override
    public void onGeoobjectInfoCardScroll(int height) {

    }

    @Override
    public void onGeoobjectInfoCardMinimumExpandingEnded(int height) {

    }

    @Override
    public void onGeoobjectInfoCardMediumExpandingEnded(int height) {

    }

    @Override
    public void onGeoobjectInfoCardMinimumExpandingStarted(int height) {
        setUpButtonOnClickListener();
    }

    @Override
    public void onGeoobjectInfoCardMediumExpandingStarted(int height) {
		removeButtonOnClickListener();
    }



	private void removeButtonOnClickListener(){
		// The null check lets this run after onDestroy.
		if (button != null) button.setOnClickListener( null );
	}


	@Override
	public void onCurrentUserPositionNotFound() {

	}

	@Override
	public void onDeterminationOfCurrentUserPositionStarted() {

	}

	@Override
	public void onUserFollowingModeTurnedOn() {
		if (button != null){
            button.setImageResource( R.drawable.boob_pressed );
		}
	}

	@Override
	public void onUserFollowingModeWithScalingTurnedOn() {
		if (button != null){
            button.setImageResource( R.drawable.arrow );
		}
	}

	@Override
	public void onUserFollowingCanceled() {
		if (button != null){
            button.setImageResource( R.xml.i_button_selector );
		}
	}

	@Override
	public void actualizeNextTip( Tip tip, double distanceToTip, boolean lastTip ) {

	}
}
