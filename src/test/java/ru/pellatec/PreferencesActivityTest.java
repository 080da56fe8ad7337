/*
 * Drives PreferencesActivity through the Start helper and checks the effect of each setting on
 * other screens: a language restart, the map window's keep-screen-on flag and orientation, and the
 * towns folder. tap clicks a row found by its preference key. choose also picks an entry in the
 * dialog that opens. Both idle the main looper, so the effects are in place before the asserts.
 * tearDown closes the app and restores English, so the language test leaves no Russian UI for
 * later tests.
 */
package ru.pellatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.RouteSearchActivity;
import ru.pellatec.system.Configuration;

@RunWith(AppTestRunner.class)
public class PreferencesActivityTest {

    private final Start app = new Start();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.close();
        // The language test stores ru_RU, so English is set back after every test.
        Mobile4geo.changeLanguage("en");
    }

    private PreferencesActivity open() throws Exception {
        app.start(new Intent(context, PreferencesActivity.class));
        // The newly started preferences screen is the front activity.
        return (PreferencesActivity) app.front();
    }

    /** Taps the row of the preference of this key. */
    private static void tap(PreferencesActivity screen, String key) {
        ListView list = screen.getListView();
        // Every row whose key matches is clicked. A key with no row clicks nothing, and the looper
        // is still idled.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // getView with no view to reuse builds a fresh row to pass to the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of a list preference and picks its entry at this position. */
    private static void choose(PreferencesActivity screen, String key, int entry) {
        tap(screen, key);
        // The latest alert dialog is the list dialog the tap opened; entry is its item position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    /** Turns "Keep screen on" on and chooses "Landscape"; the map's window keeps the screen on and asks for landscape. */
    private static void keepScreenOnInLandscape(PreferencesActivity screen, Activity map) {
        tap(screen, "no_fadeoff");
        // The mask isolates the keep-screen-on bit, so other window flags do not affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        choose(screen, "orientation", 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, map.getRequestedOrientation());
    }

    @Test
    public void languageChangeRestartsThroughLoadingIntoTheHomeScreen() throws Exception {
        SampleTown.load();
        app.launch();
        // Entry 0 of the language list is the one stored as ru_RU, as the assert below checks.
        choose(open(), "language", 0);
        // follow returns the activity the restart leads to, which the test expects to be the home
        // screen.
        Activity screen = app.follow();

        assertTrue(screen.toString(), screen instanceof IndexActivity);
        assertEquals("ru_RU", PreferenceManager.getDefaultSharedPreferences(context).getString("language", null));
        // The Russian button label shows that the restarted UI uses the new language.
        assertEquals("Настройки", ((Button) screen.findViewById(R.id.preferences_button)).getText().toString());
    }

    @Test
    public void screenAndRotationSettingsApplyToTheOpenMap() throws Exception {
        SampleTown.load();
        Activity map = app.launch();
        assertTrue(map instanceof MapActivity);
        PreferencesActivity screen = open();

        keepScreenOnInLandscape(screen, map);
        // while the compass turns the map, the screen keeps its present rotation
        tap(screen, "rotate_with_compass");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, map.getRequestedOrientation());
        // Turning compass rotation off again brings back the landscape chosen earlier.
        tap(screen, "rotate_with_compass");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, map.getRequestedOrientation());
        // The second tap turns keep-screen-on off, and the window bit clears.
        tap(screen, "no_fadeoff");
        assertEquals(0, map.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void afterAPickOnMapScreenHasComeAndGoneTheSettingsReachTheMapInFront() throws Exception {
        SampleTown.load();
        Activity map = app.launch();
        // A route search screen, then a pick-location map, are stacked above the first map.
        app.start(new Intent(context, RouteSearchActivity.class));
        app.start(new Intent(context, MapActivity.class).setAction(MapActivity.INTENT_PICK_LOCATION));
        app.front().finish();
        app.follow().finish();
        // Finishing both returns to the same map instance that the launch opened.
        assertSame(map, app.follow());
        PreferencesActivity screen = open();

        // The settings must still reach the first map after a second MapActivity has come and
        // gone.
        keepScreenOnInLandscape(screen, map);
    }

    @Test
    public void folderDialogShowsTheTownsFolderAndSetsTheTypedOne() throws Exception {
        // install returns the towns folder the dialog should show.
        File towns = SampleTown.install();
        tap(open(), "folder");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view is the path input.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(towns.getAbsolutePath(), input.getText().toString());
        File other = new File(context.getFilesDir(), "other");
        input.setText(other.getPath());
        // The positive button stores the typed path, which Configuration then reports as the towns
        // folder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(other, Configuration.getTownsFolder());
    }
}
