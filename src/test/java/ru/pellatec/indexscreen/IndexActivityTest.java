package ru.pellatec.indexscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.pellatec.AppTestRunner;
import ru.pellatec.PreferencesActivity;
import ru.pellatec.R;
import ru.pellatec.SampleTown;
import ru.pellatec.Start;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.Configuration;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownsInstallingService;
import ru.pellatec.towns.ui.TownsActivity;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class IndexActivityTest {

    /**
     * Opens screens and follows the activities they start; it is closed after each test.
     */
    private final Start app = new Start();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in setUp; tests set its market answer or app version, or stop it to make
     * requests fail.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        app.close();
        StandInServer.stopRunning();
        // The updater is a shared singleton; this clears its status the way pressing the notice
        // does, so a finished update does not carry into the next test.
        ChosenTownUpdater.instance().onUserNotifiedAboutFinishing();
    }

    private IndexActivity openHome() throws Exception {
        // The cast below expects the home screen to be the activity that comes up from this start.
        app.start(new Intent(context, IndexActivity.class));
        return (IndexActivity) app.follow();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity screen) {
        // Each call takes the next started intent off the queue, so the tests read it once per
        // click.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String startedScreen(Activity screen) {
        return started(screen).getComponent().getClassName();
    }

    @Test
    public void homeScreenOpensTheTownsTheMapThePreferencesAndItsMenu() throws Exception {
        // A second server that serves the sample town's archive from the working directory in
        // place of the default data; with it the update button is expected to stay hidden.
        StandInServer.start(new File("."), "sampletown.tar.lzma");
        SampleTown.load();
        app.launch();
        IndexActivity home = openHome();

        assertEquals("sampletown", text(home.getWindow().getDecorView(), R.id.town_title));
        assertFalse(home.findViewById(R.id.update_base).isShown());
        home.findViewById(R.id.town_title_layout).performClick();
        assertEquals(TownsActivity.class.getName(), startedScreen(home));
        home.findViewById(R.id.towns_button).performClick();
        assertEquals(TownsActivity.class.getName(), startedScreen(home));
        home.findViewById(R.id.map_layout).performClick();
        // The map is opened with the action that asks it to show the last position.
        Intent map = started(home);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION", map.getAction());
        shadowOf(home).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), startedScreen(home));
        shadowOf(home).clickMenuItem(R.id.map);
        // The map menu item must bring an existing map screen forward rather than stack a new one,
        // which is what these two flags together do.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(home).getFlags());
        shadowOf(home).clickMenuItem(R.id.close);
        // Close sends the task to the back.
        assertTrue(shadowOf(home).isTaskMovedToBack());
        home.findViewById(R.id.preferences_button).performClick();
        assertTrue(app.follow() instanceof PreferencesActivity);
    }

    @Test
    public void updateButtonInstallsTheNewerTownAndTheHomeScreenReportsIt() throws Exception {
        SampleTown.load();
        IndexActivity home = openHome();
        // With the default server data a newer town is offered, so the update button shows.
        assertTrue(home.findViewById(R.id.update_base).isShown());

        home.findViewById(R.id.update_base).performClick();
        app.follow();

        // The chosen town now has version 2; the failed update below leaves it at 1.
        assertEquals("2", Configuration.getChosenTown().getVersion());
        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.update_done_major), shadowOf(dialog).getTitle());
        // The dialog stays at full progress with the done title until dismissed, while the update
        // button is already hidden.
        assertEquals(100, dialog.getProgress());
        assertFalse(home.findViewById(R.id.update_base).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Work posted by closing the dialog runs here, before the notice text is read.
        ShadowLooper.idleMainLooper();
        View note = home.findViewById(R.id.notification_layout);
        assertEquals(home.getString(R.string.TOWN_UPDATED), text(note, R.id.notification_button_text));
        // coming back to the home screen before pressing it shows it again (Notificator's waiting state)
        comeBack(home);
        assertEquals(home.getString(R.string.TOWN_UPDATED), text(note, R.id.notification_button_text));
        assertTrue(note.isShown());
        note.findViewById(R.id.notification_button).performClick();
        // Pressing the notice hides it and returns the updater to None.
        assertFalse(note.isShown());
        assertEquals(ChosenTownUpdater.Status.None, ChosenTownUpdater.instance().getStatus());
    }

    @Test
    public void aFailedUpdateShowsItsReasonAndCancelAsksTheServiceToStop() throws Exception {
        SampleTown.load();
        IndexActivity home = openHome();
        final List<Integer> sent = new ArrayList<Integer>();
        // Binding to the installing service now reaches this handler, which records the what value
        // of each message sent to it.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, TownsInstallingService.class), new Messenger(new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        sent.add(message.what);
                    }
                }).getBinder());
        // With the server stopped the update fails, and the dialog's title must carry the
        // throwable failure reason.
        server.stop();
        home.findViewById(R.id.update_base).performClick();
        app.follow();

        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(TownManipulationFailReason.FAIL_CAUSED_BY_THROWABLE.getReason(), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel must have sent exactly one message to the service, with this what value.
        assertEquals(Arrays.asList(13257953), sent);
        // The town keeps its old version.
        assertEquals("1", Configuration.getChosenTown().getVersion());
    }

    /** Goes to the preferences and back to the home screen. */
    private void comeBack(IndexActivity home) throws Exception {
        home.findViewById(R.id.preferences_button).performClick();
        // Finishing the preferences screen and following again brings the home screen back into
        // front, where its notices are shown afresh.
        app.follow().finish();
        app.follow();
    }

    @Test
    public void aPreparedUpdateOfTheOpenTownIsOfferedAsARestart() throws Exception {
        // A 2.0 market release old enough to be reported.
        server.setMarket("2.0", published(30));
        ArrayList<TownDescriptor> towns = new ArrayList<TownDescriptor>();
        towns.add(SampleTown.load());
        // Runs the installing service directly with the loaded town's descriptor, so an update of
        // the open town is prepared before the home screen opens.
        context.startService(new Intent(context, TownsInstallingService.class)
                .putParcelableArrayListExtra(TownsInstallingService.TOWNS_DESCRIPTORS_BUNDLE, towns));
        app.follow();
        IndexActivity home = openHome();

        View note = home.findViewById(R.id.notification_layout);
        assertEquals(home.getString(R.string.TOWN_UPDATED), text(note, R.id.notification_header_text));
        // For the town already open, the notice offers a restart instead of an update.
        assertEquals(home.getString(R.string.TO_RESTART), text(note, R.id.notification_button_text));
        note.findViewById(R.id.notification_button).performClick();
        Activity screen = app.follow();

        // Restart must open a new home screen instance, with version 2 in effect and the updater
        // cleared.
        assertTrue(screen instanceof IndexActivity);
        assertNotSame(home, screen);
        assertEquals("2", Configuration.getChosenTown().getVersion());
        assertEquals(ChosenTownUpdater.Status.None, ChosenTownUpdater.instance().getStatus());
    }

    /** A release date as the market version service gives it, so many days ago. */
    private static String published(int daysAgo) {
        // Formatted in the long US date style, so the text does not depend on the device locale.
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.US)
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
    }

    @Test
    public void theServersAreAskedAtMostOnceInSixHoursAndANewerAppWinsOverNewerData() throws Exception {
        // a release younger than two days is not reported, so the request does not count and is made again
        server.setMarket("2.0", published(1));
        SampleTown.load();
        IndexActivity home = openHome();
        View note = home.findViewById(R.id.notification_layout);
        // The young release is not reported, so nothing is shown.
        assertFalse(note.isShown());
        server.setMarket("1.0", published(30));
        comeBack(home);
        // Market version 1.0 is not newer than the app, so only the newer data notice appears.
        assertEquals(home.getString(R.string.update_data), text(note, R.id.notification_button_text));
        // within six hours the answers stored by the last request stand
        server.setMarket("2.0", published(30));
        comeBack(home);
        assertEquals(home.getString(R.string.update_data), text(note, R.id.notification_button_text));
        note.findViewById(R.id.notification_button).performClick();
        // The data notice leads to the towns screen.
        assertEquals(TownsActivity.class.getName(), startedScreen(home));

        // Moves the stored time of the last request seven hours back, past the six-hour window, so
        // the next return asks the servers again.
        home.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong("last_request_to_server", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7)).commit();
        comeBack(home);
        // Now the 2.0 release is reported, and the newer app notice replaces the data notice.
        assertEquals(home.getString(R.string.update_in_google_play), text(note, R.id.notification_button_text));
        note.findViewById(R.id.notification_button).performClick();
        // The store notice opens the app's page through a market: address.
        assertEquals("market://details?id=ru.pellatec", started(home).getDataString());
    }

    @Test
    public void aMarketVersionThatIsNoNumberLeavesTheNewerDataNotice() throws Exception {
        server.setMarket("2.0.1", published(30));
        SampleTown.load();
        IndexActivity home = openHome();

        View note = home.findViewById(R.id.notification_layout);
        // A three-part version such as 2.0.1 is not read as an app release, so the data notice
        // stays.
        assertEquals(home.getString(R.string.update_data), text(note, R.id.notification_button_text));
    }

    @Test
    public void aNewerAppIsOfferedAsAManualUpdateWithoutPlayServices() throws Exception {
        // A newer app with no Play services installed here: a dialog offers the manual update.
        server.setAppVersion("9.0");
        SampleTown.load();
        openHome();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.play_market_isnt_available), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.follow() instanceof ManualUpdateActivity);
    }

    /** Play services and the store as a device with them has them: signed with the certificate the library checks. */
    private void installPlayServices() throws Exception {
        // Reads the first entry of the static array in field zzx and builds a Signature from the
        // bytes that getBytes returns for it.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Each of the two packages gets the library's declared version code and that signature.
        for (String name : new String[] {GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void withPlayServicesANewerAppIsOfferedInTheStoreOrOnItsWebPage() throws Exception {
        installPlayServices();
        server.setAppVersion("9.0");
        SampleTown.load();
        IndexActivity home = openHome();
        // no app here opens market: addresses, a browser opens the store's page
        Intent page = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=ru.pellatec"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // A browser resolves the https page, and checkActivities makes starting an intent that
        // nothing resolves fail, so a market: address cannot be the one started.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf((Application) context).checkActivities(true);

        // The offer is the fragment tagged app_update_dialog; after its positive button and a
        // looper run, the started intent must carry the web page's address.
        AppUpdateDialog offer = (AppUpdateDialog) home.getSupportFragmentManager().findFragmentByTag("app_update_dialog");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page.getData(), started(home).getData());
    }
}
