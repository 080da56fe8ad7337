/*
 * Switches the activity into guided driving along the first found route. It hides the search box,
 * hamburger and route kind selector, shows the route tip, and puts the route manager in
 * ACTIVE_ROUTE mode. Location following is snapped to the route, the start and finish are added to
 * route search history, and scaled following begins. It also turns on GPS rotation through
 * MapState and sets the info card special mode, so the quick menu is not lifted on resume.
 */
package ru.pellatec.mapactivity;

import android.content.Intent;
import android.view.View;

import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.motorcarroute.RouteSearchHistory;
import ru.pellatec.motorcarroute.RouteSearchHistoryItem;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.MapView;

/**
 * Класс переключения активити в режим голосовой навигации.
 */
public class NavigatorSwitcher extends MapActivityModeSwitcher {
	
	public NavigatorSwitcher(MapActivity activity) {
		super(activity);
	}

	@Override
	public void switchMode(Intent triggerIntent) {
		activity.setSearchBoxVisibility(View.INVISIBLE);
		activity.setHamburgerVisibility(View.INVISIBLE);
		activity.setRouteTipVisibility(View.VISIBLE);
		activity.setRouteKindSelectorVisibility(View.INVISIBLE);
		MapView.getRouteManager().setMode(RouteManager.Mode.ACTIVE_ROUTE);
        RouteManager routeManager = MapView.getRouteManager();
        // Requires at least one found route, and the first must be a MotorcarRoute; otherwise get
        // or the cast throws.
        MapView.getUserLocationFollower().setSnapRoute((MotorcarRoute) routeManager.getFoundRoutes().get(0));
		MapView.getUserLocationFollower().setSnapToRoute(true);
		activity.takeSelections();
		EndPoint routeStart = MapView.getRouteManager().getRouteConditions().getStart();
		EndPoint routeFinish = MapView.getRouteManager().getRouteConditions().getFinish();
		// The history item is stamped with the current time and the chosen town's id.
		RouteSearchHistory.addHistoryItem(new RouteSearchHistoryItem(routeStart, routeFinish, System.currentTimeMillis(), 0, Configuration.getChosenTown().getTownId()));
		MapView.getUserLocationFollower().followMeWithScaling();
		// MapState does nothing here when no MapActivity is registered.
		MapState.changeGpsRotatePreference(true);
		activity.getControlsState().setInfocardParticularMode(true);
	}
}
