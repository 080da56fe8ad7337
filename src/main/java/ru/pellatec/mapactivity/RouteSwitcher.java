/*
 * Shows the active route with the hamburger and route kind selector visible, and the search box
 * and route tip hidden. It takes selections and enables long-press handling, turns snapping to the
 * route off, and clears the info card special mode.
 */
package ru.pellatec.mapactivity;

import android.content.Intent;
import android.view.View;

import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.view.MapView;

/**
 * Класс переключения активити в режим отображения маршрута.
 */
public class RouteSwitcher extends MapActivityModeSwitcher {
	
	public RouteSwitcher(MapActivity activity) {
		super(activity);
	}

	@Override
	public void switchMode(Intent triggerIntent) {
		activity.setSearchBoxVisibility(View.INVISIBLE);
		activity.setHamburgerVisibility(View.VISIBLE);
		activity.setRouteTipVisibility(View.INVISIBLE);
		activity.setRouteKindSelectorVisibility(View.VISIBLE);
		activity.takeSelections();
		MapView.getGesturesHandler().setProcessLongPress(true);
		MapView.getRouteManager().setMode(RouteManager.Mode.ACTIVE_ROUTE);
		MapView.getUserLocationFollower().setSnapToRoute(false);
		activity.getControlsState().setInfocardParticularMode(false);
		// Turns off GPS rotation following, which NavigatorSwitcher turns on; this does nothing
		// when no MapActivity is registered with MapState.
		MapState.changeGpsRotatePreference(false);
	}
}
