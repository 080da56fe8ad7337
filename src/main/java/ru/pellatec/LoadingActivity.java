/*
 * Runs the startup screen: picks a bootstrap by package name, waits for location and storage
 * permissions, then sets up histories, installs pending town updates, applies the UI language and
 * routes to the next screen. Routing depends on Configuration state: while loading is in progress
 * it stays put. With a chosen town it redirects to the requested activity or the map. Otherwise it
 * tries to restore the last town and falls back to the bootstrap's base loading. Permission
 * results reach listeners registered through register, and the requester's success hook calls
 * initialize.
 */
package ru.pellatec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.NotATownException;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.impl.history.SearchHistory;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.mapactivity.ViewPortPositionsHistory;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.IO;
import ru.pellatec.towns.TownsReplacer;
import ru.pellatec.towns.services.TownManipulationException;

public class LoadingActivity extends CommonActivity implements RequestPermissionsRegister {

    /**
     * Intent extra holding a ParcelableActivityData that names the activity to open once loading
     * completes.
     */
    public static final String BUNDLE_ACTIVITY_ON_FINISH = "ru.pellatec.LoadingActivity.BUNDLE_ACTIVITY_ON_FINISH";
    /**
     * Action value matched in initialize through the same literal string.
     */
    public static final String INTENT_LOADING = "ru.pellatec.LoadingActivity.LOADING";

    /**
     * Descriptor file read from the last town's folder to identify it before restoring.
     */
    private static final String TOWN_BIN = "town.bin";
    /**
     * Request code the permissions requester accepts in its result callback; results with other
     * codes are ignored by it.
     */
    private static final int PERMISSIONS_AT_STARTING = 101;
    /**
     * All three are checked together; any missing ones are requested in one batch.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static final String RU_RU = "ru_RU";
    /**
     * Default returned when no "language" preference is stored, marking the first run.
     */
    private static final String LANGUAGE_IS_NOT_SPECIFIED = "languageIsNotSpecified";
    private Bootstrap bootstrap;

    /**
     * Listeners notified of permission request results.
     */
    private List<ActivityCompat.OnRequestPermissionsResultCallback> permissionsResultListeners = new ArrayList<>();

    /**
     * Its success hook runs initialize once a result with this request code reports every
     * permission granted. Denial leaves the screen waiting.
     */
    private PermissionsRequester permissionsRequester = new PermissionsRequester(PERMISSIONS_AT_STARTING) {
        @Override
        protected void onSuccessGranted() {
            initialize();
        }

        @Override
        protected void onFailGranted() {
            /* NOP */
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the other Configuration calls here, including the single-town id lookup
        // below.
        Configuration.init(this);
        setContentView(R.layout.loading_view);

        // The multi-town variant is selected only for that exact package name; every other package
        // runs as a single-town build.
        if (FourGeoBootstrap.PACKAGE_NAME.equals(this.getPackageName())) {
            bootstrap = new FourGeoBootstrap(this);
            IndexActivity.IsMultiDirectoryApp = true;
        } else {
            bootstrap = new SingleTownBootstrap(this, Configuration.getSingleTownId());
            IndexActivity.IsMultiDirectoryApp = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When everything is already granted, initialization runs right away. Otherwise a request
        // is launched, and the result arrives later through onRequestPermissionsResult.
        if (permissionsRequester.arePermissionsGranted(this, PERMISSIONS)) {
            initialize();
        }
    }

    @Override
    protected void onStop() {
        bootstrap.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        /* Disable back button. */
    }

    private void initialize() {
        bootstrap.start();
        Fabric.with(this, new Crashlytics()); // initialize crash reporting
        Intent intent = getIntent();

        if (intent != null) {
            // Town updates are installed only on a launcher start, before any town is loaded
            // below.
            if ("android.intent.action.MAIN".equals(intent.getAction())) {
                // make sure search history has created
                SearchHistory.setContext(getApplicationContext());
                ViewPortPositionsHistory.setContext(getApplicationContext());
                finishTownsIntalling();
            }
        }

        determineAndSetAppLang();

        boolean loading = Configuration.isLoading();
        Class<? extends Activity> onFinishActivity = getOnFinishActivityClassFrom(intent);

        // Trace: when loading is true, nothing happens and the screen stays. When loading is false
        // and a town is chosen, both inner branches redirect, whatever the intent action.
        if (loading || (Configuration.isTownChosen())) {
            if (loading || ("ru.pellatec.LoadingActivity.LOADING".equals(getIntent().getAction()))) {
                if (!loading) {
                    redirect(onFinishActivity);
                }
            } else {
                redirect(onFinishActivity);
            }
        } else {
            if (Configuration.getLastTown() != null) {
                TownDescriptor descriptor;
                try {
                    // A last-town folder without a readable descriptor falls back to base loading
                    // with a message.
                    descriptor = new TownDescriptor(new File(Configuration.getLastTown(), TOWN_BIN));
                } catch (NotATownException e1) {
                    Toast.makeText(this, getString(R.string.an_error_occurred_while_town_restoring), Toast.LENGTH_LONG).show();
                    bootstrap.loadBase();
                    return;
                }

                // A town flagged as corrupted is not restored; the user is pointed to a fresh
                // download instead.
                if (Configuration.getInstance().isTownDatabaseCorrupted(descriptor.getTownId())) {
                    Toast.makeText(this, getString(R.string.download_the_latest_database_version), Toast.LENGTH_LONG).show();
                    bootstrap.loadBase();
                    return;
                }
            }

            // When restoring fails, the requested finish activity takes precedence over base
            // loading. On success this method does nothing more.
            if (!Configuration.loadLastTown(this)) {
                // if town is corrupted load base
                if (onFinishActivity != null) {
                    startActivity(onFinishActivity);
                    finish();
                } else {
                    bootstrap.loadBase();
                }
            }
        }
    }

    /**
     * With no requested activity it opens the map with the show-last-position action. Either way
     * this screen finishes so it leaves the back stack.
     */
    private void redirect(Class<? extends Activity> activityClass) {
        if (activityClass != null) {
            startActivity(activityClass);
        } else {
            Intent intent = new Intent(this, MapActivity.class);
            intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
            startActivity(intent);
        }

        finish();
    }

    private void determineAndSetAppLang() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is either a supported language code or RU_RU, as written below on the
        // first run.
        String lang = prefs.getString("language", LANGUAGE_IS_NOT_SPECIFIED);

        String[] listOfLanguagesValues = getResources().getStringArray(R.array.listOfLanguagesValues);
        List<String> listOfSupportedLanguages = new ArrayList<>(Arrays.asList(listOfLanguagesValues));

        // Example: on a device whose language is "de", if "de" is missing from
        // listOfLanguagesValues, "ru_RU" is stored and used.
        if (lang.equals(LANGUAGE_IS_NOT_SPECIFIED)) {
            // set language by default (based on user locale)
            lang = Locale.getDefault().getLanguage();

            // Pick Russian language for other cases
            if (!listOfSupportedLanguages.contains(lang)) {
                lang = RU_RU;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("language", lang);
            // commit writes synchronously, so the chosen language is persisted before it is
            // applied.
            editor.commit();
        }

        try {
            Mobile4geo.changeLanguage(lang);
        } catch (Exception e) {
            // A language that cannot be applied is reported as an analytics event, with the
            // language as its label, before falling back.
            GoogleAnalytics.sendEvent(
                    this,
                    Mobile4geo.getAppContext().getString(R.string.ga_local_problem),
                    Mobile4geo.getAppContext().getString(R.string.ga_local_problem),
                    lang);

            // fall back to Russian
            Mobile4geo.changeLanguage(RU_RU);
        }
    }

    /**
     * Returns null when the extra is absent, which the callers read as "no explicit destination".
     */
    private Class<? extends Activity> getOnFinishActivityClassFrom(Intent intent) {
        return intent.hasExtra(BUNDLE_ACTIVITY_ON_FINISH)
                ? ((ParcelableActivityData) intent.getParcelableExtra(BUNDLE_ACTIVITY_ON_FINISH)).getActivityClass()
                : null;
    }

    private void startActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        this.startActivity(intent);
    }

    private void finishTownsIntalling() {
        File installingTownsDir = Configuration.getInstallingTownsFolder();
        List<TownDescriptor> newTowns = Configuration.searchForTowns(installingTownsDir);
        List<TownDescriptor> existingTowns = Configuration.searchForTowns(Configuration.getTownsFolder());
        // Installed towns are only replaced when a newer version exists, and the installing folder
        // is deleted afterwards whether or not any replacement succeeded.
        replaceTowns(existingTowns, newTowns);
        IO.deleteQuietly(installingTownsDir);
    }

    /**
     * Replaces existing towns with newer versions of the same towns
     * from the installing set.
     */
    private void replaceTowns(List<TownDescriptor> existingTowns, List<TownDescriptor> newTowns) {
        // Each new town is matched against every existing town with the same id, and is replaced
        // only when its version is higher.
        for (TownDescriptor newTown : newTowns) {
            Iterator<TownDescriptor> existingTownIter = existingTowns.iterator();
            while (existingTownIter.hasNext()) {
                TownDescriptor existingTown = existingTownIter.next();
                if (existingTown.getTownId() == newTown.getTownId()) {
                    if (needToBeReplaced(existingTown, newTown)) {
                        replaceTown(newTown, existingTown);
                        // A replaced existing town is dropped from the list, so a later new town
                        // with the same id is no longer matched against it.
                        existingTownIter.remove();
                    }
                }
            }
        }
    }

    private boolean needToBeReplaced(TownDescriptor existingTown, TownDescriptor newTown) {
        try {
            // Versions must be decimal integers: existing "3" against new "5" replaces; equal
            // versions or text such as "5a" do not.
            int newVersion = Integer.valueOf(newTown.getVersion());
            int existingVersion = Integer.valueOf(existingTown.getVersion());
            if (existingVersion < newVersion) {
                return true;
            }
        } catch (NumberFormatException nfe) {
            Log.e("4geo", getClass().toString() + ", version has unexpected format", nfe);
        }
        return false;
    }

    /**
     * Replacement failures are logged and swallowed, so the remaining towns are still processed.
     */
    private void replaceTown(TownDescriptor newTown, TownDescriptor existingTown) {
        try {
            TownsReplacer.replace(existingTown, newTown);
        } catch (TownManipulationException e) {
            Log.e("4geo", getClass().toString() + ", Current town replacement error: ", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (ActivityCompat.OnRequestPermissionsResultCallback listener : permissionsResultListeners) {
            // Every result is forwarded to each registered listener, which checks the request code
            // itself.
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void register(ActivityCompat.OnRequestPermissionsResultCallback listener) {
        permissionsResultListeners.add(listener);
    }
}
