/*
 * Checks the rules RouteConditions applies to a route's ends, using location readings fed in
 * through the Routes helper, which is set up before each test. A my-location end is accepted only
 * once a location is known and lies inside the town, and each refusal is reported by a toast. A
 * frozen my-location end keeps the position it had when frozen, while a new my-location end
 * follows the latest reading.
 */
package ru.pellatec.motorcarroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.pellatec.AppTestRunner;
import ru.pellatec.route.Route;
import ru.pellatec.system.Location;

/** The rules a route's end points follow. */
@RunWith(AppTestRunner.class)
public class RouteConditionsTest {

    @Before
    public void setUp() throws Exception {
        Routes.setUp();
    }

    @Test
    public void myLocationIsTakenOnlyWhenKnownAndInTheTown() {
        RouteConditions conditions = new RouteConditions();
        conditions.setContext(RuntimeEnvironment.getApplication());
        assertFalse(conditions.getStart().isSpecified());
        // No location has been fed in yet, so setStart refuses the end.
        assertFalse(conditions.setStart(myLocation()));
        assertEquals("Cannot get your location", ShadowToast.getTextOfLatestToast());

        long time = System.currentTimeMillis();
        // This point is 20000 units north of the town points used elsewhere, and the conditions
        // reject it as another town.
        Routes.locate(new double[] {2062050, 5219120}, time);
        assertFalse(conditions.setStart(myLocation()));
        assertEquals("You are in another town", ShadowToast.getTextOfLatestToast());

        // A reading one second later at the car route's start lies inside the town, so the start
        // is taken.
        Routes.locate(Routes.CAR_START, time + 1000);
        assertTrue(conditions.setStart(myLocation()));
        // A newly built RouteConditions already sees the start set above, so ends are held beyond
        // a single instance.
        assertTrue(new RouteConditions().getStart().isSpecified());
    }

    @Test
    public void onlyValidEndsAreSetAndAFrozenEndStaysPut() {
        RouteConditions conditions = new RouteConditions();
        EndPoint picked = Routes.point(Routes.CAR_FINISH);
        // Two my-location ends are refused together.
        assertFalse(conditions.setStartAndFinish(myLocation(), myLocation()));
        assertTrue(conditions.setStartAndFinish(myLocation(), picked));
        // The pair is accepted, but with no location known the start stays unspecified. The
        // conditions are therefore incomplete, and findRoute returns false.
        assertFalse(conditions.getStart().isSpecified());
        assertSame(picked, conditions.getFinish());
        assertFalse(conditions.isComplete());
        assertFalse(new RouteFinder().findRoute(conditions, new ArrayList<Route>()));

        long time = System.currentTimeMillis();
        Routes.locate(Routes.CAR_START, time);
        EndPoint frozen = myLocation();
        // After freezing, the later reading at CAR_FINISH does not move this end. A fresh
        // my-location end built below does follow it.
        frozen.freezeLocation();
        Routes.locate(Routes.CAR_FINISH, time + 1000);
        Location location = new Location();
        assertTrue(frozen.getLocationEPSG3395(location));
        assertEquals(Routes.CAR_START[0], location.x(), 0.5);
        assertTrue(myLocation().getLocationEPSG3395(location));
        assertEquals(Routes.CAR_FINISH[0], location.x(), 0.5);
    }

    /**
     * Builds a new end on each call, so every call reads the current location rather than one held
     * by an earlier EndPoint.
     */
    private static EndPoint myLocation() {
        return new EndPoint(EndPoint.SpecifyMethod.MY_LOCATION, null, null, 0, true, false, null);
    }
}
