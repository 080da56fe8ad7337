package ru.pellatec.motorcarroute;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.motorcarroute.Tip.Type;
import ru.pellatec.system.Location;

/** Tips, time and length of a car route, from nodes and edges laid out as RouteFinder leaves them. */
@RunWith(AppTestRunner.class)
public class TipRecognizerTest {

    @Test
    public void turnsAreTippedAndOnlyCloseSameTurnsMerged() {
        // East, left to the north, 30 units on a left again (too close to tell), west, right to the north.
        MotorcarRoute route = route(new double[] {0, 0, 100, 0, 1000, 0, 1000, 30, 500, 30, 500, 600, 500, 700},
                edge(0, false, 2, 60), edge(0, false, 2, 50));
        List<Tip> tips = new TipRecognizer().recognizeTips(route);

        // The second left comes only 30 units after the first, so it gets no tip of its own.
        assertEquals("[START_ENDPOINT 0, ROTATE_LEFT 2, ROTATE_RIGHT 4, FINISH_ENDPOINT 6]", describe(tips));
        for (Tip tip : tips) {
            // Each tip's distance must equal the route's own distance to the tip's node.
            assertEquals(route.getDistanceToNodeInKilometers(tip.getNodeIndex()), tip.getDistanceFromStartInKilometers(), 1e-6);
        }
        // 110 s is the 60 and 50 s of the road edges; the placeholder edges add 0 s.
        assertEquals(110, route.getTravelTime());
        // Minutes are not rounded up: 110 s is shown as 1 min.
        assertEquals("1 min", route.getHumanizedTravelTime());
        assertEquals(1.623, route.getLength(), 0.001);
        assertEquals("1.62 km", route.getHumanizedLength());

        // North, right to the east, 500 units on a right again to the south.
        assertEquals("[START_ENDPOINT 0, ROTATE_RIGHT 1, ROTATE_RIGHT 2, FINISH_ENDPOINT 3]", describe(new TipRecognizer()
                .recognizeTips(route(new double[] {0, 0, 0, 500, 500, 500, 500, 0}, edge(0, false, 1, 60)))));
    }

    @Test
    public void roundaboutGivesOneTipAtTheExitWithTheExitsPassed() {
        // North into a ring round (0, 100), out of it to the west.
        MotorcarRoute route = route(new double[] {0, -200, 0, -100, 0, 50, 50, 100, 0, 150, -50, 100, -200, 100, -250, 100},
                edge(0, false, 1, 10), edge(13, true, 1, 5), edge(13, true, 1, 5), edge(13, false, 1, 5), edge(0, false, 1, 10));
        List<Tip> tips = new TipRecognizer().recognizeTips(route);

        assertEquals("[START_ENDPOINT 0, RING_EXIT_270 5, FINISH_ENDPOINT 7]", describe(tips));
        assertEquals(2, tips.get(1).getExitIndex());
        TipRecognizer recognizer = new TipRecognizer();
        assertEquals(Type.RING_EXIT_90, recognizer.determineRingExitTipTypeByAngle(Math.PI / 2));
        assertEquals(Type.RING_EXIT_180, recognizer.determineRingExitTipTypeByAngle(Math.PI));
        // An angle just above zero counts as a full turn, not as a straight exit.
        assertEquals(Type.RING_EXIT_360, recognizer.determineRingExitTipTypeByAngle(0.1));
    }

    /** Points are local units of the sample town; one placeholder edge is added at each end, as RouteFinder does. */
    private static MotorcarRoute route(double[] points, RouteEdge... roadEdges) {
        MotorcarRoute route = new MotorcarRoute();
        for (int i = 0; i < points.length; i += 2) {
            route.getNodes().add(new Location(2062000 + points[i], 5199000 + points[i + 1]));
        }
        route.getEdges().add(edge(0, false, 1, 0));
        for (RouteEdge edge : roadEdges) {
            route.getEdges().add(edge);
        }
        route.getEdges().add(edge(0, false, 1, 0));
        return route;
    }

    private static RouteEdge edge(int type, boolean branching, int length, int seconds) {
        // type must fit in a byte and length in a short; larger values wrap in the casts.
        return new RouteEdge(0, branching, (byte) type, (short) length, seconds);
    }

    private static String describe(List<Tip> tips) {
        StringBuilder text = new StringBuilder();
        for (Tip tip : tips) {
            text.append(text.length() == 0 ? "[" : ", ").append(tip.getType()).append(' ').append(tip.getNodeIndex());
        }
        return text.append(']').toString();
    }
}
