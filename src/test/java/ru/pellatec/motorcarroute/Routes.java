package ru.pellatec.motorcarroute;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.pellatec.SampleTown;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.publicroute.answer.RoutingAnswerAbstractPath;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.route.Route;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.MapView;

/** The sample town with no route state left by other tests, and what the route tests do on its screens. */
final class Routes {
    /** Absolute EPSG:3395 points of the sample town: a car trip along Harbour and Hill streets. */
    static final double[] CAR_START = {2062050, 5199120}, CAR_FINISH = {2063750, 5199980};

    private Routes() {}

    /** Loads the sample town; async tasks run at once, their results arrive when the main looper idles. */
    static void setUp() throws Exception {
        SampleTown.load();
        // Without this, route searches would wait on a background executor that the tests never
        // drain.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // Strings cached by route classes, read again as the home screen does after a language change.
        HumanizeToolkit.refreshStringResources();
        EndPoint.refreshStringResources();
        RouteTipsAdapter.refreshStringResources();
        // Every test starts with no route, car transport and no history, whatever the last test
        // left.
        MapView.getRouteManager().reset();
        MapView.getRouteManager().getRouteConditions().setTransportType(RouteConditions.TransportType.MOTORCAR);
        RouteSearchHistory.clear();
    }

    /** Leaves the map's statics as the tests of other screens expect them: no route, no user followed. */
    static void tearDown() {
        MapView.getRouteManager().reset();
        MapView.getRouteManager().setMode(RouteManager.Mode.NO_RENDER);
        MapView.getUserLocationFollower().setSnapToRoute(false);
        MapView.getUserLocationFollower().setSnapRoute(null);
        // The follow mode is cancelled only while MapView still holds an activity.
        if (MapView.getActivity() != null) {
            MapView.getUserLocationFollower().cancelFollowMode();
        }
    }

    /**
     * A map-picked end point at absolute EPSG:3395 coordinates; the other fields keep fixed
     * values.
     */
    static EndPoint point(double[] xy) {
        return new EndPoint(EndPoint.SpecifyMethod.PICK_ON_MAP, xy[0], xy[1], null, 0, true, false, null);
    }

    /** The device reports the user at an absolute EPSG:3395 point. */
    static void locate(double[] xy, long time) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Location takes degrees, so the point is converted to EPSG:4326; the converter returns
        // latitude first, then longitude.
        double[] latLon = EPSGConverter.epsg3395To4326(xy[0], xy[1]);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLon[0]);
        location.setLongitude(latLon[1]);
        location.setAccuracy(5);
        location.setTime(time);
        shadowOf(manager).simulateLocation(location);
        // Lets the listeners receive the posted fix before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity up to visible; the idle then delivers the work it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The active route lies whole in the map's view: a car route's nodes, each part of a transit route. */
    static void assertActiveRouteShown() {
        Route route = MapView.getRouteManager().getActiveRoute();
        // Node coordinates are cut to int for Rect.contains, which can be off by under one unit.
        Rect view = MapView.getViewPort().getCurrentView().copyToRect();
        if (route instanceof MotorcarRoute) {
            for (ru.pellatec.system.Location node : ((MotorcarRoute) route).getNodes()) {
                assertTrue(node + " in " + view, view.contains((int) node.x(), (int) node.y()));
            }
        } else {
            for (RoutingAnswerAbstractPath path : ((RoutingAnswer) route).getPaths()) {
                assertTrue(path.getEnvelope() + " in " + view, view.contains(path.getEnvelope()));
            }
        }
    }

    /** The texts a view shows, in order, each in brackets. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        // Children are visited depth first, in layout order. A view that is neither a TextView nor
        // a ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** What each row of a list shows. */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a new row each time, and header rows are included.
            rows.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }
}
