/*
 * Makes the zoom buttons zoom the map for as long as they are held. A press starts an endless
 * viewport animation with a scale factor just below or just above 1, and a release cancels that
 * same animation. As a listener of the info-card controller, it attaches the touch listeners when
 * the card contracts or starts its minimum expansion. It removes them when medium or maximum
 * expansion starts. onDestroy unregisters it and drops its references.
 */
package ru.pellatec.mapactivity;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import ru.pellatec.impl.mapobjectinfocard.BehaviorControllerListener;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.view.MapView;
import ru.pellatec.view.following.UserLocationFollower;
import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;

/**
 * The class implements zoom buttons behavior during movement
 * of info card. Zoom buttons can be used only when info card
 * is in minimum state. 
 */
final class ZoomButtonsBehaviorController implements BehaviorControllerListener {
	
	/**
	 * The zoom in and zoom out factors lie the same distance, 0.015, below and above 1.
	 */
	private static final float ZOOM_IN_SCALE_FACTOR = 0.985F;
	
	private static final float ZOOM_OUT_SCALE_FACTOR = 1.015F;
	
	private static final int ANIMATION_DURATION = 250;
	
	private final Interpolator interpolator = new LinearInterpolator();
	
	/**
	 * Remembers the animation started by the last press, so the matching release cancels exactly
	 * that one.
	 */
	private ViewPortAnimation lastAnimation;
	
	private View zoomInButton;
	
	private View zoomOutButton;
	
	private MovementBehaviorController infoCardBehaviorController;
	
	private UserLocationFollower userLocationFollower;
	
	ZoomButtonsBehaviorController(View zoomInButton, View zoomOutButton,
			MovementBehaviorController infoCardBehaviorController,
			UserLocationFollower userLocationFollower) {
		
		this.zoomInButton = zoomInButton;
		this.zoomOutButton = zoomOutButton;
		this.infoCardBehaviorController = infoCardBehaviorController;
		this.userLocationFollower = userLocationFollower;
		infoCardBehaviorController.addListener(this);
		setUpZoomListeners();
	}
	
	private void setUpZoomListeners() {
		
		zoomInButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Holding a button keeps zooming: ACTION_DOWN starts an infinite animation and
				// ACTION_UP or ACTION_CANCEL cancels it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A manual zoom notifies the user-location follower and turns off the GPS
					// rotate preference before the animation starts.
					userLocationFollower.onZoom();
					MapState.changeGpsRotatePreference(false);
					ViewPort viewPort = MapView.getViewPort();
					ViewPortAnimation animation = createAnimation(ZOOM_IN_SCALE_FACTOR);
					viewPort.getAnimator().start(animation);
					lastAnimation = animation;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					// ACTION_CANCEL is handled like a release, so an interrupted gesture does not
					// leave the animation running.
					MapView.getViewPort().getAnimator().cancel(lastAnimation);
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					userLocationFollower.onZoom();
					MapState.changeGpsRotatePreference(false);
					ViewPort viewPort = MapView.getViewPort();
					ViewPortAnimation animation = createAnimation(ZOOM_OUT_SCALE_FACTOR);
					viewPort.getAnimator().start(animation);
					lastAnimation = animation;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					MapView.getViewPort().getAnimator().cancel(lastAnimation);
				}
				return false;
			}
		});
	}
	
	private ViewPortAnimation createAnimation(float scaleFactor) {
		
		ViewPortAnimation animation = new ViewPortAnimation();
		animation.setScaleFactor(scaleFactor);
		animation.setDuration(ANIMATION_DURATION);
		animation.setInterpolation(interpolator);
		// Infinite, so zooming continues until the touch listener cancels it.
		animation.setInfinite();
		animation.setMinimumExecutionsCount(1);
		return animation;
	}

	@Override
	public void onGeoobjectInfoCardContractingStarted() {
		
	}

	@Override
	public void onGeoobjectInfoCardContracted() {
		
		// Reattaching installs new listeners on both buttons; the same happens when the minimum
		// expansion starts.
		setUpZoomListeners();
	}

	@Override
	public void onGeoobjectInfoCardMinimumExpandingStarted(int touchZoneYSize) {
		
		setUpZoomListeners();
	}

	@Override
	public void onGeoobjectInfoCardMinimumExpandingEnded(int touchZoneYSize) {
		
	}

	@Override
	public void onGeoobjectInfoCardMediumExpandingStarted(int touchZoneYSize) {
		
		// Removing the listeners disables press-and-hold zoom while the card is expanding to
		// medium or maximum.
		takeDownZoomListeners();
	}
	
	private void takeDownZoomListeners() {
		
		zoomInButton.setOnTouchListener(null);
		zoomOutButton.setOnTouchListener(null);
	}

	@Override
	public void onGeoobjectInfoCardMediumExpandingEnded(int touchZoneYSize) {
		
	}

	@Override
	public void onGeoobjectInfoCardMaximumExpandingStarted(int touchZoneYSize) {
		
		takeDownZoomListeners();
	}

	@Override
	public void onGeoobjectInfoCardScroll(int touchZoneYSize) {
		
	}

	@Override
	public void onGeoobjectInfoCardStartedScrollUp() {
		
	}
	
	public void onDestroy() {
		
		// Unregistering first stops later card events from calling setUpZoomListeners on the
		// nulled button fields.
		infoCardBehaviorController.removeListener(this);
		zoomInButton = null;
		zoomOutButton = null;
		infoCardBehaviorController = null;
		userLocationFollower = null;
	}
}
