/*
 * Base screen behaviour: hides the title bar, sends unhandled typing to local search, reports
 * start and stop to analytics, and reapplies the saved language after configuration changes. Any
 * screen other than the towns screen and the loading screen opens the loading screen and finishes
 * itself when no town is chosen yet.
 */
package ru.pellatec.impl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import ru.pellatec.LoadingActivity;
import ru.pellatec.Mobile4geo;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.towns.ui.TownsActivity;

public class CommonActivity extends FragmentActivity {

	public static final String BUNDLE_ID = "ru.pellatec.impl.CommonActivity.ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Skipping these two keeps the loading screen from redirecting to itself when it runs
		// before a town is chosen.
		if (!(this instanceof TownsActivity) && !(this instanceof LoadingActivity)) {
			if (Configuration.getChosenTown() == null) {
				Intent intent = new Intent(this, LoadingActivity.class);
				intent.setAction("ru.pellatec.LoadingActivity.LOADING");
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.onActivityStop(this);
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// "default" is used when no language has been saved.
		String language = preferences.getString("language", "default");
		Mobile4geo.changeLanguage(language);
	}

}
