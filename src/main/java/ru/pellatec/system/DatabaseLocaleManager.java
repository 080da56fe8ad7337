/*
 * Keeps the locales the loaded town database supports and picks one that matches the system
 * language. The single instance registers itself as a town listener when created. It reloads the
 * list on every town geometry load, and also at construction and in resetWith when the callable
 * reports that a town is chosen. getLocaleFor falls back to ru-RU when nothing matches.
 */
package ru.pellatec.system;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.NativeDatabase;
import ru.pellatec.impl.queries.SupportedByDatabaseLocalesQuery;

/**
 * Manage everything concerning town specific locales.
 */
public final class DatabaseLocaleManager implements TownListener {

	private static final String DEFAULT_LOCALE = "ru-RU";
	private static final DatabaseLocaleManager INSTANCE = new DatabaseLocaleManager();

	private NativeDatabase nativeDatabase = DatabaseHelper.instance();
	private Callable<Boolean> mayQueryDatabaseCallable = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return Configuration.isTownChosen();
		}
	};
	private final List<String> supportedLocales = new ArrayList<String>(3);

	private DatabaseLocaleManager() {
		Configuration.addTownListener(this);
		tryGatherSupportedLocales();
	}

	/**
	 * Replaces both the database and the gating callable on the shared instance, then reloads the
	 * list right away if the new callable returns true.
	 */
	public static void resetWith(NativeDatabase nativeDatabase, Callable<Boolean> mayQueryDatabaseCallable) {
		INSTANCE.nativeDatabase = nativeDatabase;
		INSTANCE.mayQueryDatabaseCallable = mayQueryDatabaseCallable;
		INSTANCE.tryGatherSupportedLocales();
	}

	private void tryGatherSupportedLocales() {
		try {
			boolean needReloadLocales = mayQueryDatabaseCallable.call();
			if (needReloadLocales) {
				onTownGeometryLoaded();
			}
		}catch (Exception error) {
			Log.e("4geo", getClass() + ": exception occured that was not supposed to happen");
		}
	}

	@Override
	public void onTownGeometryLoaded() {
		// Clearing first means that a database without the locale table leaves the list empty
		// rather than stale.
		supportedLocales.clear();
		if (nativeDatabase.isTableExisting("locale_supported_locales")) {
			List<String> requestedLocales = nativeDatabase.execute(
					new SupportedByDatabaseLocalesQuery(), String.class);
			supportedLocales.addAll(requestedLocales);
		}
	}

	public static String getLocaleFor(android.content.res.Configuration systemConfiguration) {
		//TODO: locale is a concatenated string, and we assume it contains the language.
		//Consider whether needed to determine better.
		for (String supportedLocale : INSTANCE.supportedLocales) {
			// Matches by substring in list order, so language "en" picks the first entry
			// containing "en", such as "en-US". An empty list always yields the default.
			if (supportedLocale.contains(systemConfiguration.locale.getLanguage())) {
				return supportedLocale;
			}
		}
		return DEFAULT_LOCALE;
	}
}
