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
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import ru.pellatec.RemoteRequestsFrequencyController;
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

    private final Start app = new Start();
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        app.close();
        StandInServer.stopRunning();
        ChosenTownUpdater.instance().onUserNotifiedAboutFinishing();
    }

    private IndexActivity openHome() throws Exception {
        app.start(new Intent(context, IndexActivity.class));
        return (IndexActivity) app.follow();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String startedScreen(Activity screen) {
        return started(screen).getComponent().getClassName();
    }

    @Test
    public void homeScreenOpensTheTownsTheMapThePreferencesAndItsMenu() throws Exception {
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
        Intent map = started(home);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION", map.getAction());
        shadowOf(home).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), startedScreen(home));
        shadowOf(home).clickMenuItem(R.id.map);
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(home).getFlags());
        shadowOf(home).clickMenuItem(R.id.close);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        home.findViewById(R.id.preferences_button).performClick();
        assertTrue(app.follow() instanceof PreferencesActivity);
    }

    @Test
    public void updateButtonInstallsTheNewerTownAndTheHomeScreenReportsIt() throws Exception {
        SampleTown.load();
        IndexActivity home = openHome();
        assertTrue(home.findViewById(R.id.update_base).isShown());

        home.findViewById(R.id.update_base).performClick();
        app.follow();

        assertEquals("2", Configuration.getChosenTown().getVersion());
        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.update_done_major), shadowOf(dialog).getTitle());
        assertEquals(100, dialog.getProgress());
        assertFalse(home.findViewById(R.id.update_base).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        View note = home.findViewById(R.id.notification_layout);
        assertEquals(home.getString(R.string.TOWN_UPDATED), text(note, R.id.notification_button_text));
        // coming back to the home screen before pressing it shows it again (Notificator's waiting state)
        comeBack(home);
        assertEquals(home.getString(R.string.TOWN_UPDATED), text(note, R.id.notification_button_text));
        assertTrue(note.isShown());
        note.findViewById(R.id.notification_button).performClick();
        assertFalse(note.isShown());
        assertEquals(ChosenTownUpdater.Status.None, ChosenTownUpdater.instance().getStatus());
    }

    @Test
    public void aFailedUpdateShowsItsReasonAndCancelAsksTheServiceToStop() throws Exception {
        SampleTown.load();
        IndexActivity home = openHome();
        final List<Integer> sent = new ArrayList<Integer>();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, TownsInstallingService.class), new Messenger(new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        sent.add(message.what);
                    }
                }).getBinder());
        server.stop();
        home.findViewById(R.id.update_base).performClick();
        app.follow();

        ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(TownManipulationFailReason.FAIL_CAUSED_BY_THROWABLE.getReason(), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(13257953), sent);
        assertEquals("1", Configuration.getChosenTown().getVersion());
    }

    /** Goes to the preferences and back to the home screen. */
    private void comeBack(IndexActivity home) throws Exception {
        home.findViewById(R.id.preferences_button).performClick();
        app.follow().finish();
        app.follow();
    }

    @Test
    public void aPreparedUpdateOfTheOpenTownIsOfferedAsARestart() throws Exception {
        ArrayList<TownDescriptor> towns = new ArrayList<TownDescriptor>();
        towns.add(SampleTown.load());
        context.startService(new Intent(context, TownsInstallingService.class)
                .putParcelableArrayListExtra(TownsInstallingService.TOWNS_DESCRIPTORS_BUNDLE, towns));
        app.follow();
        IndexActivity home = openHome();

        View note = home.findViewById(R.id.notification_layout);
        assertEquals(home.getString(R.string.TOWN_UPDATED), text(note, R.id.notification_header_text));
        assertEquals(home.getString(R.string.TO_RESTART), text(note, R.id.notification_button_text));
        note.findViewById(R.id.notification_button).performClick();
        Activity screen = app.follow();

        assertTrue(screen instanceof IndexActivity);
        assertNotSame(home, screen);
        assertEquals("2", Configuration.getChosenTown().getVersion());
        assertEquals(ChosenTownUpdater.Status.None, ChosenTownUpdater.instance().getStatus());
    }

    @Test
    public void newerTownDataStoredByTheLastRequestIsOfferedUntilTheNextOne() throws Exception {
        SampleTown.load();
        IndexActivity home = openHome();
        View note = home.findViewById(R.id.notification_layout);
        assertFalse(note.isShown());
        // the request of this visit stored the server's towns; the market version service is out of reach,
        // so it did not count as made: record it as a device reaching that service would
        RemoteRequestsFrequencyController.onRequestToServerPerformed(home);
        comeBack(home);

        assertEquals(home.getString(R.string.new_version_available), text(note, R.id.notification_header_text));
        assertEquals(home.getString(R.string.update_data), text(note, R.id.notification_button_text));
        note.findViewById(R.id.notification_button).performClick();
        assertEquals(TownsActivity.class.getName(), startedScreen(home));
    }

    @Test
    public void aNewerAppIsOfferedAsAManualUpdateWithoutPlayServices() throws Exception {
        server.setAppVersion("9.0");
        SampleTown.load();
        openHome();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.play_market_isnt_available), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.follow() instanceof ManualUpdateActivity);
    }
}
