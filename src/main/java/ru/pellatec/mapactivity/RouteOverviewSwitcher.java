/*
 * Shows the route overview: hamburger and route kind selector visible, search box and route tip
 * hidden, ACTIVE_ROUTE mode, snapping to the route off, and the info card special mode cleared.
 * Unlike RouteSwitcher, it neither takes selections nor changes GPS rotation or long-press
 * handling.
 */
package ru.pellatec.mapactivity;

import android.content.Intent;
import android.view.View;

import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.view.MapView;

public class RouteOverviewSwitcher extends MapActivityModeSwitcher {
	
	public RouteOverviewSwitcher(MapActivity activity) {
		super(activity);
	}
	
	@Override
	public void switchMode(Intent triggerIntent) {
		activity.setSearchBoxVisibility(View.INVISIBLE);
		activity.setHamburgerVisibility(View.VISIBLE);
		activity.setRouteTipVisibility(View.INVISIBLE);
		activity.setRouteKindSelectorVisibility(View.VISIBLE);
		MapView.getRouteManager().setMode(RouteManager.Mode.ACTIVE_ROUTE);
		MapView.getUserLocationFollower().setSnapToRoute(false);
		activity.getControlsState().setInfocardParticularMode(false);
	}
}
