/*
 * Callback contract through which a location-following component reports mode changes, the
 * progress of the current-position lookup, and the next route tip with its distance and a
 * direction check.
 */
package ru.pellatec.view.following;

import ru.pellatec.motorcarroute.Tip;

public interface UserLocationFollowerListener
{
	public void onUserFollowingModeTurnedOn();
	public void onDeterminationOfCurrentUserPositionStarted();
	public void onCurrentUserPositionNotFound();
	public void onUserFollowingModeWithScalingTurnedOn();
	public void onUserFollowingCanceled();
	public void actualizeNextTip(Tip tip, double distanceToLocation, boolean directionCorrect);
}
