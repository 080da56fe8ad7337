/*
 * Settings screen built from the preferences XML, whose listeners apply some changes immediately.
 * Map-related options are pushed to MapState as soon as they change. The towns folder is edited
 * through a dialog instead of a stored value, and a language change restarts the app through the
 * loading screen. Each change listener returns true, so the preference framework stores the new
 * value. Analytics start and stop calls follow the activity's visibility.
 */
package ru.pellatec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import java.io.File;

import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.mapactivity.MapState;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GoogleAnalytics;

public final class PreferencesActivity extends PreferenceActivity {
    public static final String COMPASS_PREFERENCE         = "rotate_with_compass";
    
    public static final String ORIENTATION_PREFERENCE     = "orientation";
    
    public static final String FADEOFF_PREFERENCE         = "no_fadeoff";
    
    public static final String GPS_ROTATE_PREFERENCE      = "rotate_to_movement_direction";
    
    public static final String LANGUAGE_PREFERENCE        = "language";
    
    public static final String FOLDER_PREFERENCE          = "folder";
    
    public static String SHOW = "ru.pellatec.PreferencesActivity.SHOW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preferences);
        
        // Clicking the folder entry opens a dialog prefilled with the current towns folder. Apply
        // stores the typed path through Configuration, and Cancel leaves it unchanged. Returning
        // true marks the click as handled.
        this.findPreference(FOLDER_PREFERENCE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File townsFolder = Configuration.getTownsFolder();
                final EditText input = new EditText(PreferencesActivity.this);
                input.setText(townsFolder.toString());
                new AlertDialog.Builder(PreferencesActivity.this)
                        .setTitle(PreferencesActivity.this.getString(R.string.specify_the_directory)).setView(input)
                        .setPositiveButton(PreferencesActivity.this.getString(R.string.apply), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The text is wrapped in a File exactly as typed; no check is made
                                // here that the directory exists.
                                Configuration.setTownsFolder(new File(input.getText().toString()));
                            }
                        }).setNegativeButton(PreferencesActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                return true;
            }
        });

        // After logging the chosen language, this opens LoadingActivity with IndexActivity as the
        // on-finish extra, then finishes the settings screen so the UI is rebuilt from the loading
        // screen.
        this.findPreference(LANGUAGE_PREFERENCE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object data) {
                // Add tracking
                GoogleAnalytics.sendEvent(
                        PreferencesActivity.this,
                        Mobile4geo.getAppContext().getString(R.string.ga_category_language),
                        Mobile4geo.getAppContext().getString(R.string.ga_action_change),
                        data.toString()
                );
                
                Intent intent = new Intent("ru.pellatec.LoadingActivity.LOADING");
                intent.setClass(PreferencesActivity.this, LoadingActivity.class);
                intent.putExtra("ru.pellatec.LoadingActivity.BUNDLE_ACTIVITY_ON_FINISH", new ParcelableActivityData(IndexActivity.class));
                
                PreferencesActivity.this.startActivity(intent);
                PreferencesActivity.this.finish();
                // True lets the new language value be persisted before the restart takes effect.
                return true;
            }
        });

        this.findPreference(FADEOFF_PREFERENCE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object data) {
                // This preference delivers a Boolean. true keeps the screen on for the map, false
                // releases it.
                boolean preferenceIsTrue = (Boolean)data;
                if (preferenceIsTrue) {
                    MapState.keepScreenOn();
                } else {
                    MapState.dontKeepScreenOn();
                }
                return true;
            }
        });
        
        this.findPreference(ORIENTATION_PREFERENCE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object data) {
                // The orientation value arrives as a String and is handed to MapState unchanged.
                String orientation = (String)data;
                MapState.changeOrientationPreference(orientation);
                return true;
            }
        });
        
        this.findPreference(COMPASS_PREFERENCE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object data) {
                // The compass setting arrives as a Boolean and is applied to the map state at
                // once.
                MapState.changeCompassPreference((Boolean)data);
                return true;
            }
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Analytics session tracking is paired with onStop so each visible period is counted once.
        GoogleAnalytics.onActivityStart(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.onActivityStop(this);
    }
}
