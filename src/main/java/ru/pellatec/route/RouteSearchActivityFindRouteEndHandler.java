package ru.pellatec.route;

import java.util.List;

import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.motorcarroute.RouteSearchActivity;
import ru.pellatec.motorcarroute.RoutesSearchEndsHandler;
import ru.pellatec.view.MapView;

/**
 * Shows the result of a route search started from the route search screen. FindRouteAsyncTask
 * stores only non-empty results, so an empty one is stored here, and the list then shows its
 * "not found" row instead of the routes of an earlier search.
 */
public class RouteSearchActivityFindRouteEndHandler extends RoutesSearchEndsHandler {

    private final RouteSearchActivity activity;

    public RouteSearchActivityFindRouteEndHandler(RouteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(List<Route> routes) {
        // An empty result is stored with the search flag set, so the list can show its "not found"
        // row.
        if (routes.isEmpty()) {
            RouteManager routeManager = MapView.getRouteManager();
            routeManager.setRouteSearchPerform(true);
            routeManager.setFoundRoutes(routes);
        }
        // Runs for empty and non-empty results alike.
        activity.refreshAllViews();
    }
}
