/*
 * Drives RouteSearchActivity from the home screen, through the end-selection dialogs, the search
 * screen, the result list and the history, and on into the map screen. Ends are set either through
 * dialogs or directly on the route conditions reached through MapView. Those conditions are what
 * the activity searches with. Clicks that open dialogs or change the list are followed by running
 * the main looper before the dialog is looked up by its tag or the rows are read. Routes is set up
 * before each test, and the map screen is closed afterwards only by the tests that opened one.
 */
package ru.pellatec.motorcarroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.pellatec.Actions;
import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.displayers.InfoCardSelector;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.mapactivity.MapScreen;
import ru.pellatec.route.FindRouteProgressDialog;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.MapView;

@RunWith(AppTestRunner.class)
public class RouteSearchActivityTest {

    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        Routes.setUp();
    }

    @After
    public void tearDown() {
        Routes.tearDown();
        // Only some tests open a map screen.
        if (screen != null) {
            screen.close();
        }
    }

    @Test
    public void homeScreenRouteButtonOpensTheRouteSearchScreen() {
        IndexActivity index = Routes.start(IndexActivity.class, new Intent());
        // The sample town offers both car and transit routes, so both radio buttons must be shown.
        assertTrue(Configuration.isMotorcarAvaliable());
        assertTrue(Configuration.isPublicAvaliable());
        index.findViewById(R.id.route_search_layout).performClick();

        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, shadowOf(index).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.auto_radio_button).isShown());
        assertTrue(activity.findViewById(R.id.public_transport_radio_button).isShown());
        assertEquals("[Not specified]", Routes.texts(activity.findViewById(R.id.finish_point_button)));
    }

    @Test
    public void theFinishDialogStillSetsTheFinishAfterTheScreenTurns() {
        // The activity is built through its own controller so it can be recreated, and that
        // controller must also destroy it at the end.
        ActivityController<RouteSearchActivity> controller = Robolectric.buildActivity(RouteSearchActivity.class, new Intent()).setup();
        Routes.locate(Routes.CAR_START, System.currentTimeMillis());
        controller.get().findViewById(R.id.finish_point_button).performClick();
        ShadowLooper.idleMainLooper();
        // Recreating the activity stands for turning the screen. The dialog fragment is restored
        // in the new activity under the same tag.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
        ((ListView) dialog.findViewById(R.id.list_selection_methods)).performItemClick(null, 1, 1); // my location
        // The finish is read from the shared route conditions. This shows the restored dialog
        // still reaches them after recreation.
        assertEquals(EndPoint.SpecifyMethod.MY_LOCATION, MapView.getRouteManager().getRouteConditions().getFinish().getMethod());
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoCarDataInTheTownTheRouteScreenFindsTransitRoutesOnly() throws Exception {
        // assertTrue guards that the file existed. Without it, the test would not be checking a
        // town without car data.
        assertTrue(new File(Configuration.getChosenTownMotorcarRouteFilesFolder(), "roads.bin").delete());
        // the ends of the car route to the Hill Night Bar
        MapView.getRouteManager().getRouteConditions().setStartAndFinish(Routes.point(Routes.CAR_START), Routes.point(new double[] {2063880, 5199495}));
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent());

        // With no car data the car button is hidden, transit is preselected, and the list holds
        // only the transit route.
        assertFalse(activity.findViewById(R.id.auto_radio_button).isShown());
        assertTrue(((RadioButton) activity.findViewById(R.id.public_transport_radio_button)).isChecked());
        assertEquals("[Found routes]\n[7][from: Harbour Gate][11 min]\n", Routes.rows(list(activity)));
    }

    @Test
    public void myLocationAndSearchResultEndPointsFindACarRoute() throws Exception {
        Routes.locate(Routes.CAR_START, System.currentTimeMillis());
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent());
        // Method 1 is my location and method 2 opens the search screen; index 0 picks a point on
        // the map.
        chooseMethod(activity, R.id.start_point_button, 1);
        assertEquals("[My location]", Routes.texts(activity.findViewById(R.id.start_point_button)));

        chooseMethod(activity, R.id.finish_point_button, 2);
        // The search screen is opened with the intent the finish button's choice started.
        SearchActivity search = Routes.start(SearchActivity.class, shadowOf(activity).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_box_edittext)).setText("Hill Night");
        ListView found = (ListView) search.findViewById(R.id.found_items_listview);
        // The search runs on a pool thread.
        for (int wait = 0; shadowOf(search).peekNextStartedActivity() == null && wait < 100; wait++) {
            // Polls up to 100 times. Each round sleeps 50 ms, runs the looper for a second and
            // clicks every FoundItem row, until choosing a result starts the next activity.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (int i = 0; found.getAdapter() != null && i < found.getAdapter().getCount(); i++) {
                if (found.getAdapter().getItem(i) instanceof FoundItem) {
                    found.getAdapter().getView(i, null, found).performClick();
                }
            }
        }
        // peek reads the started intent without taking it from the queue.
        Intent run = shadowOf(search).peekNextStartedActivity();
        assertEquals(Actions.RUN_FIND_ROUTE_ASYNC_TASK, run.getAction());
        assertEquals("[Hill Night Bar]", Routes.texts(activity.findViewById(R.id.finish_point_button)));

        // A new RouteSearchActivity built from the run intent shows a progress dialog. That dialog
        // is no longer showing once setup returns, so the search has finished by then.
        RouteSearchActivity result = Robolectric.buildActivity(RouteSearchActivity.class, run).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof FindRouteProgressDialog);
        assertFalse(progress.isShowing());
        // The expected row is built from the found route's own time and length rather than fixed
        // text.
        MotorcarRoute route = (MotorcarRoute) MapView.getRouteManager().getFoundRoutes().get(0);
        assertEquals("[Found routes]\n[Time: " + route.getHumanizedTravelTime() + "][Length: " + route.getHumanizedLength() + "]\n",
                Routes.rows(list(result)));
    }

    @Test
    public void publicTransportRoutesAreListedAndTheChosenOneIsSelectedOnTheMap() {
        // These ends give two transit routes. The second one rides route 7 and changes to route 3.
        MapView.getRouteManager().getRouteConditions().setStartAndFinish(Routes.point(new double[] {2062550, 5199100}),
                Routes.point(new double[] {2062550, 5200060}));
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent());
        activity.findViewById(R.id.public_transport_radio_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[Found routes]\n[3][from: Church Square][12 min]\n[7][3][from: Harbour Gate][22 min]\n",
                Routes.rows(list(activity)));

        // Position 2 is the second route after the header. The map opens with it active and its
        // tab checked.
        list(activity).performItemClick(null, 2, 2);
        screen = MapScreen.open(shadowOf(activity).getNextStartedActivity());
        MapActivity map = screen.activity;
        assertEquals(RouteManager.Mode.ACTIVE_ROUTE, MapView.getRouteManager().getMode());
        assertTrue(((RadioButton) map.findViewById(R.id.second_item)).isChecked());
        Routes.assertActiveRouteShown();
        ListView paths = (ListView) InfoCardSelector.TransportRoute.getFragment().getView();
        assertEquals("[4 min][Walk][from ul. Harbour, 7][to stop Harbour Gate]\n"
                + "[2 min][By transport][from stop Harbour Gate][Bus: 7][to stop Church Square]\n"
                + "[4 min][Transfer]\n"
                + "[6 min][By transport][from stop Church Square][Trolleybus: 3][to stop Old Town]\n"
                + "[4 min][Walk][from Old Town][to stop ul. Market]\n", Routes.rows(paths));

        // The first tab makes route 0 active, and the same path list shows that route's three
        // steps.
        map.findViewById(R.id.first_item).performClick();
        assertEquals(0, MapView.getRouteManager().getActiveRouteIndex());
        Routes.assertActiveRouteShown();
        assertEquals("[4 min][Walk][from ul. Harbour, 7][to stop Church Square]\n"
                + "[3 min][By transport][from stop Church Square][Trolleybus: 3][to stop Market Hall]\n"
                + "[4 min][Walk][from Market Hall][to stop ul. Market]\n", Routes.rows(paths));
    }

    @Test
    public void historyIsReusedOnATapAndCleared() {
        // A history item is added directly with the current time, so its row reads "Today".
        RouteSearchHistory.addHistoryItem(new RouteSearchHistoryItem(Routes.point(Routes.CAR_START), Routes.point(Routes.CAR_FINISH),
                System.currentTimeMillis(), 0, Configuration.getChosenTown().getTownId()));
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent());
        // Only the prefix is compared, since the time that follows the date is not fixed.
        assertTrue(Routes.rows(list(activity)).startsWith("[My routes]\n[Stop Harbour Gate][pr. Hill][Today ["));

        // Position 1 is the history row. Clicking it searches again, and the found routes are
        // listed above the history.
        list(activity).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(Routes.rows(list(activity)).startsWith("[Found routes]\n[Time: 2 min][Length: 2.07 km]\n[My routes]\n"));

        // Position 4 follows the header, the route, "My routes" and the one history row. Clicking
        // it clears the history and leaves only the found routes.
        list(activity).getAdapter().getView(4, null, list(activity)).performClick();
        assertTrue(RouteSearchHistory.getHistory().isEmpty());
        assertEquals("[Found routes]\n[Time: 2 min][Length: 2.07 km]\n", Routes.rows(list(activity)));
    }

    @Test
    public void noRouteFoundIsShown() {
        // Transit finds no route to this far finish.
        MapView.getRouteManager().getRouteConditions().setStartAndFinish(Routes.point(Routes.CAR_START),
                Routes.point(new double[] {2065900, 5203060}));
        RouteSearchActivity activity = Routes.start(RouteSearchActivity.class, new Intent());
        activity.findViewById(R.id.public_transport_radio_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[Found routes]\n[Route not found]\n", Routes.rows(list(activity)));

        // Opening the map with the run-search action when no route is found shows a toast instead.
        screen = MapScreen.open(new Intent(Actions.RUN_FIND_ROUTE_ASYNC_TASK));
        assertEquals("Route not found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks an end's button, waits for the dialog, and picks the method at the given position of
     * its list.
     */
    private static void chooseMethod(RouteSearchActivity activity, int button, int method) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
        ((ListView) dialog.findViewById(R.id.list_selection_methods)).performItemClick(null, method, method);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The result list, headed "[Found routes]" or "[My routes]", that every test reads.
     */
    private static ListView list(RouteSearchActivity activity) {
        return (ListView) activity.findViewById(R.id.route_search_activity_list_view);
    }
}
