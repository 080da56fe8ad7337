/*
 * Robolectric tests of the towns screen working against a local StandInServer. They cover listing
 * server towns by distance, downloading and installing checked towns through
 * TownsInstallingService, and opening, removing and updating installed towns. They also cover
 * updating the open town via ChosenTownUpdater and the retry row and toasts shown on failures.
 * app.launch() gives the first screen, app.follow() is called after each action that starts work
 * and returns the screen to check, and rows() flattens each list row to its visible texts. setUp
 * resets the chosen town and starts the server before every test; one test drives
 * TownsAdapterElementsEditor directly without the activity.
 */
package ru.pellatec.towns.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.SampleTown;
import ru.pellatec.Start;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.Configuration;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.TownUpdateData;
import ru.pellatec.towns.services.TownsInstallingService;
import ru.pellatec.towns.services.TownsInstallingServiceListener;
import ru.pellatec.view.EPSGConverter;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class TownsActivityTest {

    /**
     * One launcher per test, closed in tearDown.
     */
    private final Start app = new Start();
    /**
     * Kept so tests can stop the server to simulate a lost connection.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Clears any chosen town left by an earlier test.
        Configuration.resetTown();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        app.close();
        StandInServer.stopRunning();
    }

    /** The visible texts of each row of the towns list. */
    private static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.townsList);
        List<String> rows = new ArrayList<String>();
        // Only the rows the ListView has laid out as children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each text ends with a space, so trimming removes the last one.
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // Hidden views contribute nothing, so rows show only what a user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        String text = "";
        // Non-group views stop the loop at once and contribute an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static View row(Activity screen, int position) {
        return ((ListView) screen.findViewById(R.id.townsList)).getChildAt(position);
    }

    private static TownDescriptor installed() {
        // The first installed town, or null when the towns folder has none.
        List<TownDescriptor> towns = Configuration.searchForTowns(Configuration.getTownsFolder());
        return towns.isEmpty() ? null : towns.get(0);
    }

    @Test
    public void listsTheNearestServerTownsFirst() throws Exception {
        // Converts an EPSG:3395 map point to latitude and longitude for the simulated GPS fix.
        double[] latLon = EPSGConverter.epsg3395To4326(2062950, 5199550);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latLon[0]);
        here.setLongitude(latLon[1]);
        here.setTime(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        // Distance sorting needs a current location, so one is fed to the location manager before
        // launch.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Activity screen = app.launch();

        assertTrue(screen instanceof TownsActivity);
        List<String> rows = rows(screen);
        assertEquals(screen.getString(R.string.downloadable_nearest_towns), rows.get(0));
        // Row text is the name first and the size last; the row text is passed as the failure
        // message.
        assertTrue(rows.get(1), rows.get(1).startsWith("sampletown") && rows.get(1).endsWith("0.01 Mb"));
        // Three rows in total.
        assertEquals(3, rows.size());
    }

    @Test
    public void downloadsAndInstallsTheCheckedTowns() throws Exception {
        final List<Notification> progress = new ArrayList<Notification>();
        final NotificationManager notifications =
                (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A dynamic proxy implements the listener interface without writing out every method.
        TownsInstallingServiceListener listener = (TownsInstallingServiceListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {TownsInstallingServiceListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onTownInstallingProgress")) {
                            // Records the notification under id 2000 at each progress callback so
                            // its look can be checked after the download.
                            progress.add(shadowOf(notifications).getNotification(2000));
                        }
                        // Answers false to boolean-returning methods and null otherwise.
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        TownsInstallingService.addListener(listener);
        try {
            Activity screen = app.launch();
            // Row 0 is the header; clicking row 1 checks that town.
            row(screen, 1).performClick();
            screen.findViewById(R.id.downloadButton).performClick();
            // follow() runs the download and install and returns the resulting screen.
            screen = app.follow();

            TownDescriptor town = installed();
            assertEquals(1000, town.getTownId());
            assertEquals("2", town.getVersion());
            assertTrue(new File(town.getTownDirectory(), "db").exists());
            // The downloaded archive is gone from the installing folder after install.
            assertFalse(new File(Configuration.getInstallingTownsFolder(), "sampletown.tar.lzma").exists());
            assertEquals(screen.getString(R.string.installed_towns_databases), rows(screen).get(0));
            assertTrue(rows(screen).get(1).startsWith("sampletown"));
            Notification first = progress.get(0);
            assertEquals(R.layout.download_layout, first.contentView.getLayoutId());
            // The icon must be one of the upload_icon_0 to upload_icon_5 frames.
            assertTrue(first.icon >= R.drawable.upload_icon_0 && first.icon <= R.drawable.upload_icon_5);
            // The progress notification is removed once installing ends.
            assertNull(shadowOf(notifications).getNotification(2000));
        } finally {
            // The listener registry is static, so it is always cleared even when an assertion
            // fails.
            TownsInstallingService.removeListener(listener);
        }
    }

    @Test
    public void aTownThatFailsLosesItsLoadingTextWhileAnotherStillDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        TownsAdapterElementsEditor editor = new TownsAdapterElementsEditor(context);
        final List<TownsAdapterElement> elements = new ArrayList<TownsAdapterElement>();
        // Keeps a copy of the latest edited element list.
        editor.addListener(new TownsAdapterElementsEditorListener() {
            @Override
            public void onEdited(List<TownsAdapterElement> edited) {
                elements.clear();
                elements.addAll(edited);
            }
        });
        TownDescriptor failed = new TownDescriptor(1, null, "failed", "1", "Failed", "");
        TownDescriptor other = new TownDescriptor(2, null, "other", "1", "Other", "");
        // REGION_CENTER_NOT_SET on both towns.
        editor.addDownloadableTowns(Arrays.asList(
                new TownUpdateData(failed, "1", 10, 10, TownUpdateData.REGION_CENTER_NOT_SET),
                new TownUpdateData(other, "1", 10, 10, TownUpdateData.REGION_CENTER_NOT_SET)));
        // As the towns screen is told: both start, then the first fails.
        editor.setDownloadingTownsStatus(Arrays.asList(failed, other));
        // Only the failed town's loading text should be hidden.
        editor.hideLoadingTextOfElementWith(failed);

        List<String> loading = new ArrayList<String>();
        for (TownsAdapterElement element : elements) {
            // Inflates and updates each element as an adapter would; elements without a
            // loading_text view are skipped.
            View view = element.inflate(LayoutInflater.from(context));
            element.update(view);
            if (view.findViewById(R.id.loading_text) != null) {
                loading.add(((TextView) view.findViewById(R.id.name)).getText() + " "
                        + (view.findViewById(R.id.loading_text).getVisibility() == View.VISIBLE));
            }
        }
        // Each entry is the name and whether its loading text is visible, in the editor's order.
        assertEquals(Arrays.asList("failed false", "other true"), loading);
    }

    @Test
    public void opensAnInstalledTownOnTheMap() throws Exception {
        SampleTown.install();
        Activity screen = app.launch();

        // Clicking an installed town opens it rather than checking it.
        row(screen, 1).performClick();
        screen = app.follow();

        assertTrue(screen.toString(), screen instanceof MapActivity);
        assertEquals(SampleTown.ID, Configuration.getChosenTown().getTownId());
        // The loading flag is cleared once the map shows.
        assertFalse(Configuration.isLoading());
    }

    @Test
    public void removesAnInstalledTownFromItsContextMenu() throws Exception {
        SampleTown.install();
        Activity screen = app.launch();

        // A long press opens the context dialog; item 0 removes the town.
        row(screen, 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.follow();

        assertNull(installed());
        List<String> rows = rows(screen);
        // After removal the list has two rows, and the town is offered again from the server.
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).startsWith("sampletown"));
    }

    @Test
    public void updatesAnInstalledTownThatIsPreChecked() throws Exception {
        SampleTown.install();
        Activity screen = app.launch();

        // The installed town is pre-checked, so pressing download updates it to version 2.
        assertTrue(((CheckBox) row(screen, 1).findViewById(R.id.check_box)).isChecked());
        screen.findViewById(R.id.downloadButton).performClick();
        app.follow();

        assertEquals("2", installed().getVersion());
    }

    @Test
    public void updatesTheOpenTownThroughChosenTownUpdater() throws Exception {
        // Loads the sample town as the open one, then opens the towns screen with an explicit
        // intent.
        SampleTown.load();
        app.start(new Intent(RuntimeEnvironment.getApplication(), TownsActivity.class));
        Activity screen = app.follow();

        screen.findViewById(R.id.downloadButton).performClick();
        app.follow();

        assertEquals("2", installed().getVersion());
        assertEquals("2", Configuration.getChosenTown().getVersion());
        // The updater waits for the user to be told the update finished.
        assertEquals(ChosenTownUpdater.Status.WaitingForUserNotification, ChosenTownUpdater.instance().getStatus());
        // Acknowledges the finish as the UI would, because the updater is one shared instance for
        // every test.
        ChosenTownUpdater.instance().onUserNotifiedAboutFinishing();
    }

    @Test
    public void finishesThePendingUpdateOfTheOpenTownWhenTheAppStartsAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<TownDescriptor> towns = new ArrayList<TownDescriptor>();
        towns.add(SampleTown.load());
        // Starts the installing service directly with the open town, with no towns screen
        // involved.
        context.startService(new Intent(context, TownsInstallingService.class)
                .putParcelableArrayListExtra(TownsInstallingService.TOWNS_DESCRIPTORS_BUNDLE, towns));
        app.follow();
        // While the town is open the update is only prepared; the installed version stays 1.
        assertEquals(ChosenTownUpdater.Status.UpdatePrepared, ChosenTownUpdater.instance().getStatus());
        assertEquals("1", installed().getVersion());

        // Clearing the chosen town and launching again lets the prepared update apply.
        Configuration.resetTown();
        app.launch();

        assertEquals("2", installed().getVersion());
        // The installingTowns folder is removed once the update applies.
        assertFalse(new File(Configuration.getTownsFolder(), "installingTowns").exists());
        // Nothing is left to update.
        assertNull(ChosenTownUpdater.instance().updateCurrentTownQuietly(context));
    }

    @Test
    public void showsNoConnectionWithARetryRowWhenTheServerCannotBeReached() throws Exception {
        // Stopped before launch, so the towns list cannot be fetched.
        server.stop();
        Activity screen = app.launch();
        List<String> rows = rows(screen);
        // Three rows, the last being the retry row.
        assertEquals(3, rows.size());
        assertEquals(screen.getString(R.string.retry), rows.get(2));

        // With the server back, the retry row reloads the list.
        StandInServer.start();
        row(screen, 2).performClick();
        app.follow();

        assertTrue(rows(screen).get(1).startsWith("sampletown"));
    }

    @Test
    public void refusesToDownloadWithoutEnoughFreeSpace() throws Exception {
        Activity screen = app.launch();
        // Registers tiny block counts for external storage so the free-space check fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);

        row(screen, 1).performClick();
        screen.findViewById(R.id.downloadButton).performClick();
        app.follow();

        // The toast must begin with the not-enough-space text; the toast itself is the failure
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith(screen.getString(R.string.not_enough_of_free_space)));
        assertNull(installed());
    }

    @Test
    public void showsNoConnectionOnABadAnswer() throws Exception {
        server.stop();
        // Binds the same port the StandInServer uses, so the app reaches this server in its place.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
        bad.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Every path gets status 200 and an HTML fragment instead of the expected answer.
                byte[] body = "<html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        bad.start();
        try {
            Activity screen = app.launch();
            // A bad answer must show the same retry row as no connection.
            assertEquals(screen.getString(R.string.retry), rows(screen).get(2));
        } finally {
            // stop(0) frees the port without waiting for open exchanges.
            bad.stop(0);
        }
    }
}
