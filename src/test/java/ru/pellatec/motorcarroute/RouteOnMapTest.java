/*
 * Covers routes on the map screen: a found car route shown with its tips and followed by the
 * navigator, and route ends given from the route search screen, by long presses, by a pin and by
 * an organization card. Screens hand off to each other through intents. Each test reads the next
 * started activity from the Robolectric shadow and opens the map screen with that intent.
 * assertRouteShown finishes the handoff: it delivers the run-search intent back to the map screen
 * and checks that the route is active and on the card. Routes is set up before each test and torn
 * down after it.
 */
package ru.pellatec.motorcarroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import ru.pellatec.Actions;
import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Organization;
import ru.pellatec.impl.mapobjectinfocard.displayers.InfoCardSelector;
import ru.pellatec.impl.queries.OrganizationByIdQuery;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.mapactivity.MapScreen;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.pins.Pin;

/** Routes on the map screen: shown with their tips, followed by the navigator, and ends given on the map. */
@RunWith(AppTestRunner.class)
public class RouteOnMapTest {

    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        Routes.setUp();
    }

    @After
    public void tearDown() {
        Routes.tearDown();
        // Closed without a null check, so every test must open a screen.
        screen.close();
    }

    @Test
    public void carRouteIsDrawnWithTipsAndTheNavigatorFollowsTheUser() throws Exception {
        long time = System.currentTimeMillis();
        Routes.locate(Routes.CAR_START, time);
        // The location is fed in first, and both ends are set directly on the shared conditions
        // before the route search screen starts.
        MapView.getRouteManager().getRouteConditions().setStartAndFinish(Routes.point(Routes.CAR_START), Routes.point(Routes.CAR_FINISH));
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent(Actions.RUN_FIND_ROUTE_ASYNC_TASK));
        ((ListView) activity.findViewById(R.id.route_search_activity_list_view)).performItemClick(null, 1, 1);

        // Position 0 of the result list is the "[Found routes]" header, as the rows in
        // RouteSearchActivityTest show, so the click above chooses the first route. The map is
        // opened with the intent that click started.
        screen = MapScreen.open(shadowOf(activity).getNextStartedActivity());
        assertEquals("2 min (2.07 km)\nStop Harbour Gate\npr. Hill\nRoute\n", screen.cardHeader());
        Routes.assertActiveRouteShown();
        RouteTipsFragment tips = InfoCardSelector.RouteTips.getFragment();
        // The left column is the distance from the start, and each text gives the distance from
        // the previous tip. For example, 1.37 km − 40 m = 1.33 km, 2.03 − 1.37 ≈ 666 m and 2.07 −
        // 2.03 = 40 m.
        assertEquals("[][Route start]\n[40 m][In 40 m turn left]\n[1.37 km][In 1.33 km turn left]\n"
                + "[2.03 km][In 666 m turn left]\n[2.07 km][In 40 m you will arrive at your destination]\n",
                Routes.rows((ListView) tips.getView().findViewById(R.id.route_tips)));
        // A point on the route must be drawn in the route line's blue.
        MapScreen.assertColor(0x0084D2, screen.frame(), screen.onScreen(2062450, 5199100));

        // Go shows the tip panel and stores the search once in the history.
        screen.activity.findViewById(R.id.button_go).performClick();
        assertTrue(screen.activity.findViewById(R.id.route_tip_panel).isShown());
        assertEquals(1, RouteSearchHistory.getHistory().size());
        // Each new location one second later updates the panel to the distance left to the next
        // turn: 885 m here, then 370 m.
        Routes.locate(new double[] {2062600, 5199105}, time + 1000);
        assertEquals("885 m\nTurn left\n", MapScreen.texts(screen.activity.findViewById(R.id.route_tip_panel)));
        Routes.locate(new double[] {2063805, 5199500}, time + 2000);
        assertEquals("370 m\nTurn left\n",
                MapScreen.texts(screen.activity.findViewById(R.id.route_tip_panel)));
    }

    @Test
    public void pointPickedOnTheMapEndsARoute() throws Exception {
        Routes.locate(Routes.CAR_START, System.currentTimeMillis());
        // The conditions are reset so the finish comes only from the point picked below.
        MapView.getRouteManager().getRouteConditions().reset();
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent());
        activity.findViewById(R.id.finish_point_button).performClick();
        // The dialog fragment can be found by its tag only after the main looper has run.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        ((ListView) dialog.getDialog().findViewById(R.id.list_selection_methods)).performItemClick(null, 0, 0);

        // Item 0 of the selection methods opens the map to pick a point. Tapping the point makes
        // it the finish, while the start stays "My location".
        screen = MapScreen.open(shadowOf(activity).getNextStartedActivity());
        screen.tap(centerOn(Routes.CAR_FINISH));
        assertRouteShown("My location\npr. Hill\n");
    }

    @Test
    public void longPressesOnTheMapGiveBothEnds() throws Exception {
        // Start and finish both come from long presses: item 0 gives the start and item 1 the
        // finish.
        screen = MapScreen.open(new Intent(MapActivity.INTENT_SHOW_LAST_POSITION));
        screen.longPress(centerOn(Routes.CAR_START));
        chooseDirection(0);
        // Choosing a start opens the route search screen. The test stays on the map and gives the
        // finish next.
        assertEquals(RouteSearchActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

        screen.longPress(centerOn(Routes.CAR_FINISH));
        chooseDirection(1);
        // The start shows the name of the stop at CAR_START.
        assertRouteShown("Stop Harbour Gate\npr. Hill\n");
    }

    @Test
    public void afterAPickOnMapScreenHasClosedTheMapInFrontTakesLongPressesAndPinTaps() throws Exception {
        screen = MapScreen.open(new Intent(MapActivity.INTENT_SHOW_LAST_POSITION));
        // As the system would, this screen loses its surface and stops while a pick-location map
        // opens and closes over it. toFront then restores it, and the test checks that long
        // presses and pin taps still work.
        screen.toBack();
        MapScreen.open(new Intent(MapActivity.INTENT_PICK_LOCATION)).close();
        screen.toFront();
        screen.longPress(centerOn(Routes.CAR_START));
        chooseDirection(0);
        assertEquals(RouteSearchActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

        // Puts the configured pin 601 on the map, at its own coordinates, as the only pin for
        // "Sample Bakery".
        Pin bakery = Configuration.getPinHash().get(601);
        MapView.getOrganizationsPinManager().display("Sample Bakery", Arrays.asList(new Pin(bakery.getX(), bakery.getY(), 601)));
        // Centres on the building so its pin is clear of the map's buttons. pinHead taps 13 dp
        // above the point, where the pin image's middle is.
        centerOn(new double[] {2062230, 5199170});
        screen.tap(screen.pinHead(2062230, 5199170));
        assertTrue(screen.cardHeader(), screen.cardHeader().startsWith("Sample Bakery"));
    }

    @Test
    public void organizationCardGivesTheFinish() throws Exception {
        Routes.locate(Routes.CAR_START, System.currentTimeMillis());
        MapView.getRouteManager().getRouteConditions().reset();
        // The organization is loaded from the database and passed to the map screen. Clicking "to
        // here" on its card makes it the finish, while the start stays my location.
        Organization organization = DatabaseHelper.executeOne(new OrganizationByIdQuery("606"));
        screen = MapScreen.open(new Intent(MapActivity.INTENT_SHOW_ORGANIZATION).putExtra(Organization.BUNDLE, organization));
        screen.activity.findViewById(R.id.layout_to_here).performClick();
        assertRouteShown("My location\nHill Night Bar\n");
    }

    /** Shows the town around a point, clear of the map's buttons; returns where the point is on the screen. */
    private float[] centerOn(double[] xy) throws InterruptedException {
        // Shows a 500-unit square around the point. onScreen waits for that view to be drawn
        // before mapping the point.
        screen.show((int) xy[0] - 250, (int) xy[1] - 250, (int) xy[0] + 250, (int) xy[1] + 250);
        return screen.onScreen(xy[0], xy[1]);
    }

    private void chooseDirection(int direction) {
        // Item 0 makes the pressed point the start and item 1 makes it the finish.
        DialogFragment dialog = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("tag");
        ((ListView) dialog.getDialog().findViewById(R.id.route_points_selection)).performItemClick(null, direction, direction);
    }

    /** The map screen is asked to search the route, and shows it. */
    private void assertRouteShown(String ends) {
        // Only the run-search action is expected here, and the intent goes back to the already
        // running map activity.
        Intent run = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Actions.RUN_FIND_ROUTE_ASYNC_TASK, run.getAction());
        // The intent is delivered as a new intent, and the looper is run so the search result
        // reaches the route manager and the card.
        screen.controller.newIntent(run);
        ShadowLooper.idleMainLooper();
        assertEquals(RouteManager.Mode.ACTIVE_ROUTE, MapView.getRouteManager().getMode());
        assertTrue(screen.cardHeader(), screen.cardHeader().endsWith(ends + "Route\n"));
        Routes.assertActiveRouteShown();
    }
}
