/*
 * Runs RouteFinder on the sample town between two ends picked on the map and checks the routes it
 * puts into the found list. A car route is checked by the street id of each edge and by its first
 * and last node. A transit answer is reduced by trip() to a short string of rides and transfers.
 * The transport type is set on the conditions before the search, and it decides which kind of
 * route the list holds.
 */
package ru.pellatec.motorcarroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.SampleTown;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.publicroute.answer.RoutingAnswerAbstractPath;
import ru.pellatec.publicroute.answer.RoutingAnswerTransferPath;
import ru.pellatec.publicroute.answer.RoutingAnswerTransportPath;
import ru.pellatec.route.Route;

@RunWith(AppTestRunner.class)
public class RouteFinderTest {

    /**
     * JUnit builds a new test instance for each test, so this list starts empty in every test. The
     * no-route test's isEmpty check relies on that.
     */
    private final List<Route> found = new ArrayList<Route>();

    @Before
    public void load() throws Exception {
        SampleTown.load();
    }

    private boolean find(RouteConditions.TransportType type, double x1, double y1, double x2, double y2) {
        // Both ends are PICK_ON_MAP points at the given absolute coordinates.
        RouteConditions conditions = new RouteConditions(
                new EndPoint(EndPoint.SpecifyMethod.PICK_ON_MAP, x1, y1, null, 0, true, false, null),
                new EndPoint(EndPoint.SpecifyMethod.PICK_ON_MAP, x2, y2, null, 0, true, false, null));
        conditions.setTransportType(type);
        return new RouteFinder().findRoute(conditions, found);
    }

    /** The rides of the first answer as "from-to" station places, transfers as "+place". */
    private String trip() {
        StringBuilder sb = new StringBuilder();
        // The cast to RoutingAnswer holds only after a PUBLIC search. For example, a ride from 801
        // to 803 appends " 801-803" and a transfer at 802 appends " +802". trim() then drops the
        // leading space.
        for (RoutingAnswerAbstractPath path : ((RoutingAnswer) found.get(0)).getPaths()) {
            if (path instanceof RoutingAnswerTransportPath) {
                RoutingAnswerTransportPath ride = (RoutingAnswerTransportPath) path;
                sb.append(' ').append(ride.getStationPlaceStart()).append('-').append(ride.getStationPlaceFinish());
            } else if (path instanceof RoutingAnswerTransferPath) {
                sb.append(" +").append(((RoutingAnswerTransferPath) path).getStationPlaceId());
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void findsTheFastestCarRoute() {
        assertTrue(find(RouteConditions.TransportType.MOTORCAR, 2062050, 5199120, 2063750, 5199980));
        MotorcarRoute route = (MotorcarRoute) found.get(0);
        // along Harbour (511) to its end, then up Hill (514); the end points are the route's own ends
        List<Long> streets = new ArrayList<Long>();
        for (RouteEdge edge : route.getEdges()) {
            streets.add(edge.name);
        }
        // Street ids are compared as a list string. The 0 at either end is an edge with no street
        // id.
        assertEquals("[0, 511, 511, 514, 0]", streets.toString());
        // The tolerances are 0, so the first node's x equals the start and the last node's y
        // equals the finish exactly.
        assertEquals(2062050, route.getNodes().get(0).x(), 0);
        assertEquals(5199980, route.getNodes().get(route.getNodes().size() - 1).y(), 0);
        assertFalse(route.getTips().isEmpty());
    }

    @Test
    public void findsNoCarRouteToALaneJoiningNoRoad() {
        // The finish lies on a lane that joins no road, so findRoute returns false and adds no
        // route.
        assertFalse(find(RouteConditions.TransportType.MOTORCAR, 2062050, 5199120, 2062450, 5199600));
        assertTrue(found.isEmpty());
    }

    @Test
    public void findsTransitTrips() {
        // Harbour Gate to Hill End on route 7
        assertTrue(find(RouteConditions.TransportType.PUBLIC, 2062100, 5199130, 2063700, 5199130));
        assertEquals("801-803", trip());
        // Harbour Gate to Church Square on route 7, change there to route 3 to Market Hall
        assertTrue(find(RouteConditions.TransportType.PUBLIC, 2062100, 5199130, 2062900, 5200060));
        // The trip rides 801 to 802, changes at 802, then rides 802 to 804.
        assertEquals("801-802 +802 802-804", trip());
    }
}
