/*
 * Puts the activity into endpoint picking. It hides the search box, hamburger, route tip and route
 * kind selector, and rebuilds the selection listeners so that taps reach
 * PickLocationSelectionDetector, the organizations pin manager and the marker. It then sets
 * ROUTE_CONDITIONS mode and clears the info card special mode.
 */
package ru.pellatec.mapactivity;

import android.content.Intent;
import android.view.View;

import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.view.MapView;

/**
 * Класс переключения активити в режим выбора точки на экране в качестве
 * конечной точки маршрута.
 */
public class PickLocationSwitcher extends MapActivityModeSwitcher {
	
	public PickLocationSwitcher(MapActivity activity) {
		super(activity);
	}

	@Override
	public void switchMode(Intent triggerIntent) {
		activity.setSearchBoxVisibility(View.INVISIBLE);
		activity.setHamburgerVisibility(View.INVISIBLE);
		activity.setRouteTipVisibility(View.INVISIBLE);
		activity.setRouteKindSelectorVisibility(View.INVISIBLE);
		// Clearing first drops the listeners of the previous mode, so they do not also receive
		// taps while picking.
		MapView.getSelectionDetectingNotificator().removeAllListeners();
		MapView.getSelectionDetectingNotificator().addListener(new PickLocationSelectionDetector());
		MapView.getSelectionDetectingNotificator().addListener(MapView.getOrganizationsPinManager());
		MapView.getSelectionDetectingNotificator().addListener(MapView.getMarker());
		MapView.getRouteManager().setMode(RouteManager.Mode.ROUTE_CONDITIONS);
		activity.getControlsState().setInfocardParticularMode(false);
	}
}
