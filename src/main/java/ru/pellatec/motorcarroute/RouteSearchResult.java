/*
 * Carries the outcome of a route search: a flag saying whether at least one route exists, plus the
 * list of routes found. It is a plain holder with no logic. The flag and the list are set
 * independently, so one is not derived from the other.
 */
package ru.pellatec.motorcarroute;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.route.Route;

public class RouteSearchResult {
    private boolean atLeastOneRouteExist;
    private List<Route> foundRoutes;

    public RouteSearchResult(boolean atLeastOneRouteExist, List<Route> foundRoutes) {
        setAtLeastOneRouteExist(atLeastOneRouteExist);
        setFoundRoutes(foundRoutes);
    }

    /**
     * By default the flag is false and the route list is empty rather than null.
     */
    public RouteSearchResult() {
        this(false, new ArrayList<Route>());
    }

    public boolean isAtLeastOndRouteExist() {
        return atLeastOneRouteExist;
    }

    public void setAtLeastOneRouteExist(boolean atLeastOneRouteExist) {
        this.atLeastOneRouteExist = atLeastOneRouteExist;
    }

    public List<Route> getFoundRoutes() {
        return foundRoutes;
    }

    public void setFoundRoutes(List<Route> foundRoutes) {
        this.foundRoutes = foundRoutes;
    }
}
