package ru.pellatec.mapactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.SampleTown;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.MapView;
import ru.pellatec.view.following.UserLocationFollower;
import ru.pellatec.view.impl.render.ViewTransformation;
import ru.pellatec.view.viewport.ViewPort;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class MapActivityTest {

    /**
     * The screen open in the current test, if any.
     */
    private MapScreen screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.close();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        StandInServer.stopRunning();
    }

    @Test
    public void drawsTheTownsLayersWithLabels() throws Exception {
        screen = MapScreen.open();
        screen.show(2062100, 5199000, 2062600, 5199300);
        Bitmap frame = screen.frame();
        MapScreen.assertColor(0xD9D0C9, frame, screen.onScreen(2062210, 5199150)); // building 5 (buildings layer)
        MapScreen.assertColor(0xFFFFFF, frame, screen.onScreen(2062350, 5199100)); // ul. Harbour (streets layer)
        MapScreen.assertColor(0xEEEADF, frame, screen.onScreen(2062350, 5199250)); // Harbourside (districts layer)
        MapScreen.assertColor(0x3949AD, frame, screen.onScreen(2062150, 5199070)); // Harbour Gate (stops layer)
        // Label text is dark, so any dark pixel near the point counts.
        assertTrue("label of building 5", darkPixelNear(frame, screen.onScreen(2062230, 5199170)));
    }

    @Test
    public void restoresTheTownsLastPosition() throws Exception {
        SampleTown.load();
        // Deletes the positions database and gives the history its context, so the first opening
        // has no stored position.
        RuntimeEnvironment.getApplication().deleteDatabase("view_port_positions_history.db");
        ViewPortPositionsHistory.setContext(RuntimeEnvironment.getApplication());
        screen = MapScreen.open();
        ViewPort viewPort = MapView.getViewPort();
        // With nothing stored the map opens at its full height.
        assertEquals(viewPort.getMaxHeight(), viewPort.getHeight(), 1);

        screen.show(2062100, 5199000, 2062600, 5199300);
        int[] shown = {viewPort.getX(), viewPort.getY(), (int) viewPort.getHeight()};
        screen.close();
        // Resetting the view port after closing makes the reopened screen's position come from the
        // stored history.
        viewPort.fullExtent();
        screen = MapScreen.open();
        assertEquals(shown[0], viewPort.getX(), 1);
        assertEquals(shown[1], viewPort.getY(), 1);
        assertEquals(shown[2], viewPort.getHeight(), 1);
    }

    @Test
    public void zoomButtonsPanAndPinchMoveTheMap() throws Exception {
        screen = MapScreen.open();
        screen.show(2062100, 5199000, 2062600, 5199300);
        ViewPort viewPort = MapView.getViewPort();
        float height = viewPort.getHeight();
        // Holds each zoom button 300 ms.
        MapScreen.hold(screen.activity.findViewById(R.id.zoom_in_button), 300);
        assertTrue(viewPort.getHeight() < height);
        height = viewPort.getHeight();
        MapScreen.hold(screen.activity.findViewById(R.id.zoom_out_button), 300);
        assertTrue(viewPort.getHeight() > height);

        int x = viewPort.getX(), y = viewPort.getY();
        float[] center = {160, 200};
        // Moving the finger 100 px left and 50 px down must raise both view port coordinates.
        screen.drag(center, new float[] {60, 250});
        assertTrue(viewPort.getX() > x);
        assertTrue(viewPort.getY() > y);

        height = viewPort.getHeight();
        screen.pinch(center, 100, 300);
        // The pinch must shrink the visible height to less than half.
        assertTrue(viewPort.getHeight() < height / 2);
    }

    @Test
    public void locationButtonCyclesTheFollowModes() throws Exception {
        // The fine location permission lets the screen receive the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen = MapScreen.open();
        screen.show(2062100, 5199000, 2062600, 5199300);
        LocationManager locations = (LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix is converted from projected units to latitude and longitude, so the view port
        // centre can be checked against the same numbers within 2.
        double[] latLon = EPSGConverter.epsg3395To4326(2063250, 5199920);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLon[0]);
        location.setLongitude(latLon[1]);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);

        ImageButton button = (ImageButton) screen.activity.findViewById(R.id.location_button);
        UserLocationFollower follower = MapView.getUserLocationFollower();
        button.performClick();
        // Gives the map two seconds to move to the fix.
        MapScreen.idle(2000);
        assertEquals(UserLocationFollower.Mode.FOLLOWING, follower.getMode());
        assertEquals(R.drawable.boob_pressed, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(2063250, MapView.getViewPort().getX(), 2);
        assertEquals(5199920, MapView.getViewPort().getY(), 2);
        button.performClick();
        assertEquals(UserLocationFollower.Mode.FOLLOWING_AND_SCALING, follower.getMode());
        assertEquals(R.drawable.arrow, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // A third press turns following off.
        assertEquals(UserLocationFollower.Mode.NONE, follower.getMode());
    }

    @Test
    public void settingsTurnTheScreenAndRotateTheMapWithTheCompass() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("orientation", "3").commit();
        screen = MapScreen.open();
        // The orientation setting 3 must give landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.activity.getRequestedOrientation());
        screen.close();

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Both sensors are registered before the screen opens, as compass rotation takes readings
        // from each.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rotate_with_compass", true).commit();
        // Reopened from a copy of the previous intent; with compass rotation on, the screen is
        // held in portrait.
        screen = MapScreen.open(new Intent(screen.activity.getIntent()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.activity.getRequestedOrientation());
        // The readings are sent several times before the angle is read.
        for (int i = 0; i < 4; i++) {
            // The device lies flat with its top pointing east: the map turns back by 90 degrees.
            sensors(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
            sensors(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        }
        // Checked within 5 degrees.
        assertEquals(-90, ViewTransformation.northAngle(), 5);

        MapState.changeCompassPreference(false);
        // Turning compass rotation off brings back the landscape setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.activity.getRequestedOrientation());
    }

    @Test
    public void hamburgerOpensTheHomeScreen() throws Exception {
        screen = MapScreen.open();
        screen.activity.findViewById(R.id.hamburger_button).performClick();
        assertEquals(IndexActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuButtonMarksADataOrAppUpdate() throws Exception {
        StandInServer server = StandInServer.start();
        screen = MapScreen.open();
        // The default server data marks newer data with a green dot.
        assertEquals(Color.GREEN, dot(screen.activity.findViewById(R.id.hamburger_button)));
        screen.close();

        // A newer app turns the dot red.
        server.setAppVersion("9.0");
        screen = MapScreen.open(new Intent(screen.activity.getIntent()));
        assertEquals(Color.RED, dot(screen.activity.findViewById(R.id.hamburger_button)));
        server.stop();
    }

    /** The colour at the badge's place once the button's update checks have answered. */
    private static int dot(View button) throws InterruptedException {
        // Polls up to ten seconds, running the looper and redrawing the button, until the pixel
        // five sixths across and one sixth down is pure green or red. The last colour is returned
        // either way, so a timeout shows up as a failed equality.
        long end = System.currentTimeMillis() + 10000;
        int color;
        do {
            MapScreen.idle(0);
            Thread.sleep(50);
            Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(bitmap));
            color = bitmap.getPixel(button.getWidth() * 5 / 6, button.getHeight() / 6);
        } while (color != Color.GREEN && color != Color.RED && System.currentTimeMillis() < end);
        return color;
    }

    private static void sensors(SensorManager sensors, int type, float x, float y, float z) {
        // Sends one reading from the default sensor of the type to its listeners.
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build(), sensor);
    }

    /**
     * Scans a 13 by 13 square around the point; the point must lie at least 6 px inside the frame,
     * since getPixel throws outside it.
     */
    private static boolean darkPixelNear(Bitmap frame, float[] point) {
        for (int x = (int) point[0] - 6; x <= point[0] + 6; x++) {
            for (int y = (int) point[1] - 6; y <= point[1] + 6; y++) {
                // The RGB part is compared as one number, so the red byte mostly decides whether a
                // pixel counts as dark.
                if ((frame.getPixel(x, y) & 0xFFFFFF) < 0x404040) {
                    return true;
                }
            }
        }
        return false;
    }
}
