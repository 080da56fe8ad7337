/*
 * Finds routes between the two end points of a RouteConditions object and fills the caller's list
 * with them. findRoute first checks the end points and reads their EPSG:3395 locations. It
 * converts those locations to EPSG:4326 and then branches on the transport type. Motorcar routes
 * come from the native route-finder library: it fills the node and edge lists, and
 * motorcarRoutePostProcess then puts them back into EPSG:3395 with the end points attached. Public
 * transport routes come from PublicRouteFinder and are given the condition's end points.
 */
package ru.pellatec.motorcarroute;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.PointD;
import ru.pellatec.publicroute.PublicRouteFinder;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.publicroute.answer.RoutingAnswerDebugDumper;
import ru.pellatec.route.Route;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.Location;
import ru.pellatec.view.EPSGConverter;

public class RouteFinder {
    private static double EPSILON = 3;

    static {
        // The native library is loaded when the class initializes, so findMotorcarRoute is bound
        // before any instance can call it; if the library is missing, the class fails to
        // initialize.
        System.loadLibrary("route-finder");
    }

    /**
     * Returns true when the list was filled. A transport type that is neither MOTORCAR nor PUBLIC
     * also returns true, with the list left empty.
     */
    public boolean findRoute(RouteConditions routeConditions, List<Route> foundRoutes) {
        // This failure returns before the list is cleared, so the caller's list keeps its old
        // contents; a null list also ends up here.
        if (!isRouteSearchPossible(routeConditions, foundRoutes)) {
            return false;
        }

        Location startLocation = new Location();
        Location finishLocation = new Location();
        // An end point that cannot report its location makes the search fail.
        if (!extractEndPointLocations(routeConditions, startLocation, finishLocation)) {
            foundRoutes.clear();
            return false;
        }
        // The converted pair is passed on as the latitude and longitude arguments of both finders,
        // index 0 then index 1.
        double[] startLatLong = EPSGConverter.epsg3395To4326(startLocation.x(), startLocation.y());
        double[] finishLatLong = EPSGConverter.epsg3395To4326(finishLocation.x(), finishLocation.y());

        // From here on, every false return leaves the caller's list empty.
        foundRoutes.clear();

        if (routeConditions.getTransportType() == RouteConditions.TransportType.MOTORCAR) {
            EndPoint start = new EndPoint(routeConditions.getStart());
            start.freezeLocation();
            EndPoint finish = new EndPoint(routeConditions.getFinish());
            finish.freezeLocation();
            MotorcarRoute motorcarRoute = new MotorcarRoute(start, finish);
            // The native call appends the route's nodes, in EPSG:4326, and its edges straight into
            // the route's own lists; chunksFolder is the chosen town's motorcar route files
            // folder. A false result means no route, and the list stays empty.
            if (!findMotorcarRoute(startLatLong[0], startLatLong[1], finishLatLong[0], finishLatLong[1], motorcarRoute.getNodes(), motorcarRoute.getEdges(), Configuration.getChosenTownMotorcarRouteFilesFolder().toString())) {
                return false;
            }

            // Tip recognition runs after post-processing, so it sees the EPSG:3395 nodes with both
            // end points attached.
            motorcarRoutePostProcess(motorcarRoute, startLocation, finishLocation);
            motorcarRoute.setTips(new TipRecognizer().recognizeTips(motorcarRoute));

            foundRoutes.add(motorcarRoute);
        } else if (routeConditions.getTransportType() == RouteConditions.TransportType.PUBLIC) {
            List<RoutingAnswer> routingAnswers = new PublicRouteFinder().findRoutes(startLatLong[0], startLatLong[1], finishLatLong[0], finishLatLong[1]);
            for (RoutingAnswer routingAnswer : routingAnswers) {
                publicTransportRoutePostProcess(routingAnswer, routeConditions);
            }
            for (RoutingAnswer routingAnswer : routingAnswers) {
                RoutingAnswerDebugDumper.dump(routingAnswer);
            }
            // Each answer has already been given its end points and dumped by this point; an empty
            // result returns false with the list cleared.
            if (routingAnswers.isEmpty())
                return false;
            foundRoutes.addAll(routingAnswers);
        }

        return true;
    }

    private boolean isRouteSearchPossible(RouteConditions routeConditions, List<Route> foundRoutes) {
        EndPoint start = routeConditions.getStart();
        EndPoint finish = routeConditions.getFinish();
        return start.isSpecified() && finish.isSpecified() && foundRoutes != null;
    }

    private boolean extractEndPointLocations(RouteConditions routeConditions, Location startLocation, Location finishLocation) {
        EndPoint start = routeConditions.getStart();
        EndPoint finish = routeConditions.getFinish();

        if (!start.getLocationEPSG3395(startLocation))
            return false;
        if (!finish.getLocationEPSG3395(finishLocation))
            return false;

        return true;
    }

    /**
     * Converts the nodes in place, then adds one node and one edge at each end. For example, 5
     * nodes and 4 edges from the native call become 7 nodes and 6 edges, and node 0 and the last
     * node are the end points' own locations.
     */
    private void motorcarRoutePostProcess(MotorcarRoute motorcarRoute, Location startLocation, Location finishLocation) {
        List<Location> nodes = motorcarRoute.getNodes();
        List<RouteEdge> edges = motorcarRoute.getEdges();
        //переводим узлы в EPSG:3395 и добавляем начальную и конечную точки маршрута
        for (int i = 0; i < nodes.size(); i++) {
            Location location4326 = nodes.get(i);
            Location location3395 = EPSGConverter.epsg4326To3395(location4326);
            nodes.set(i, location3395);
        }
        nodes.add(0, startLocation);
        nodes.add(finishLocation);

        RouteEdge edgeWithStart = new RouteEdge(0, false, (byte) 0, (short) 1, 0);
        RouteEdge edgeWithFinish = new RouteEdge(0, false, (byte) 0, (short) 1, 0);
        edges.add(0, edgeWithStart);
        edges.add(edgeWithFinish);
    }

    private void publicTransportRoutePostProcess(RoutingAnswer routingAnswer, RouteConditions routeConditions) {
        routingAnswer.setStart(routeConditions.getStart());
        routingAnswer.setFinish(routeConditions.getFinish());
    }

    /**
     * Builds one Location per PointD, keeping the x and y values in order.
     */
    private List<Location> polylineAsLocations(List<PointD> polyline) {
        List<Location> route = new ArrayList<>();
        for (PointD point : polyline) {
            route.add(new Location(point.x, point.y));
        }
        return route;
    }

    /**
     * Implemented in the route-finder library. findRoute treats a false result as no route found
     * and reads the filled lists otherwise.
     */
    private native boolean findMotorcarRoute(double startLatitude, double startLongitude, double finishLatitude, double finishLongitude,
                                             List<Location> routeCoordinates, List<RouteEdge> routeEdges, String chunksFolder);
}
