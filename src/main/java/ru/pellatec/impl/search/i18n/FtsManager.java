package ru.pellatec.impl.search.i18n;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pellatec.impl.database.NativeDatabase;
import ru.pellatec.system.JSONToolKit;

/**
 * Full-text search configuration read from a raw JSON resource:
 * { "ru_RU": { "ORGANIZATION": [ { "table": "organization_fti", "translit": "" }, ... ], ... }, ... }.
 * Every locale names all four elements. Strategies whose table is not in the town database are
 * left out.
 */
public final class FtsManager {

	/**
	 * Used for a locale that the configuration does not name, neither fully nor by language.
	 */
	private static final String FALLBACK_LOCALE = "ru_RU";

	private final Map<String, FtsLocaleData> localesData = new HashMap<String, FtsLocaleData>();

	public FtsManager(Resources resources, int rawResId, NativeDatabase database) {
		final JSONObject configuration = JSONToolKit.getJSONObjectFromResource(resources, rawResId);
		// Shared across locales, so the database is asked about each table only once.
		final Map<String, Boolean> existingTables = new HashMap<String, Boolean>();
		try {
			final Iterator<String> locales = configuration.keys();
			while (locales.hasNext()) {
				final String locale = locales.next();
				final JSONObject elements = configuration.getJSONObject(locale);
				final FtsLocaleData localeData = new FtsLocaleData();
				for (FtsElement.Type type : FtsElement.Type.values()) {
					// getJSONArray throws when a locale lacks one of the four elements; the
					// constructor turns that into an IllegalArgumentException.
					localeData.putElement(type, readElement(elements.getJSONArray(type.name()),
							database, existingTables));
				}
				localesData.put(locale, localeData);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("FTS configuration is malformed", e);
		}
	}

	private static FtsElement readElement(JSONArray strategies, NativeDatabase database,
			Map<String, Boolean> existingTables) throws JSONException {
		final List<FtsStrategy> result = new ArrayList<FtsStrategy>(strategies.length());
		for (int i = 0; i < strategies.length(); i++) {
			final JSONObject strategy = strategies.getJSONObject(i);
			final String table = strategy.getString("table");
			Boolean tableExists = existingTables.get(table);
			if (tableExists == null) {
				tableExists = database.isTableExisting(table);
				existingTables.put(table, tableExists);
			}
			// An element whose tables are all missing gets an empty strategy list, not null.
			if (tableExists) {
				result.add(new FtsStrategy(table, strategy.getString("translit")));
			}
		}
		return new FtsElement(result);
	}

	/**
	 * The data of the locale itself (e.g. "en_US"), else of a configured locale of the same language
	 * (so "en" gets "en_US"), else of ru_RU.
	 */
	public FtsLocaleData getFtsLocaleData(Locale locale) {
		// Locale.toString gives language_COUNTRY, such as "en_US", in the form of the JSON keys.
		FtsLocaleData localeData = localesData.get(locale.toString());
		if (localeData != null) {
			return localeData;
		}
		for (Map.Entry<String, FtsLocaleData> entry : localesData.entrySet()) {
			// The underscore makes only a whole language code match, not a longer code that starts
			// with the same letters.
			if (entry.getKey().startsWith(locale.getLanguage() + "_")) {
				return entry.getValue();
			}
		}
		// Null when the configuration has no ru_RU entry either.
		return localesData.get(FALLBACK_LOCALE);
	}
}
