package ru.pellatec;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.location.LocationService;

/**
 * Application class holding process-wide static state that is set in onCreate.
 */
public final class Mobile4geo extends Application {

	/**
	 * Null until onCreate runs, so the static helpers must not be called earlier.
	 */
	private static Context context;
    private static LocationService locationService;
    private static String language;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

        locationService = new LocationService(context);

		// Reset MapActivity counter.
		SharedPreferences pref = getSharedPreferences(MapActivity.class.getName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("MapActivityInstanceCounter", 0);
		editor.apply();
	}

	public static Context getAppContext() {
		return context;
	}

    public static LocationService getLocationService() {
        return locationService;
    }

	/***
	 * Loads string resource from R.string
	 * <p>
	 * If you want to obtain string from specified locale, use
	 * {@link #getLocalizedString(String, int)}
	 * </p>
	 * 
	 * @param id
	 *            identifier of the resource
	 * @return string content
	 **/
	public static String getStringResource(int id) {
		Resources resources = context.getResources();
		return resources.getString(id);
	}

	/***
	 * Create {@link Locale} from language string, which can specify country
	 * also.
	 * 
	 * @param ISOLanguage
	 *            This is a language string which is consistent with
	 *            ISO639_1/ISO639_2/Java 7 syntax. Can specify country also:
	 *            {@code[ru_RU]}.
	 * @return Locale created, or current locale as fallback.
	 */
	private static Locale localeFromLanguage(String ISOLanguage) {
		try {
			// Any parse failure, including a null or malformed value, falls back to the current
			// default locale.
			return LocaleUtils.toLocale(ISOLanguage);
		} catch (Throwable ex) {
			return Locale.getDefault();
		}
	}

	/***
	 * Loads a new locale and sets all of system defaults to this locale.
	 * 
	 * @param ISOLanguage
	 *            This is a language string which is consistent with
	 *            ISO639_1/ISO639_2/Java 7 syntax. Can specify country also:
	 *            {@code[ru_RU]}.
	 */
	public static void changeLanguage(String ISOLanguage) {
		Resources resources = context.getResources();
		Locale locale = localeFromLanguage(ISOLanguage);
		Locale.setDefault(locale);
		Configuration config = resources.getConfiguration();
		// updateConfiguration affects only these resources; activities that are already shown keep
		// their old strings until they are recreated.
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		language = ISOLanguage;
	}

	public static Locale getLocale() {
		Configuration config = context.getResources().getConfiguration();
		return config.locale;
	}

    /***
     * Returns string array from app resource, which correspond to language and
     * id. Resource value is taken from assets.
     * 
     * @param language
     *            app language.
     * @param resId
     *            R.array.ID of needed string array.
     * @return string array.
     */
    public static String[] getLocalizedStringArray(String language, int resId) {
		Resources resources = context.getResources();
		AssetManager assets = resources.getAssets();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = new Locale(language); 
        String[] array = new Resources(assets, metrics, config).getStringArray(resId);
        // The new Resources share the app's assets: restore the app's own configuration on them.
        context.getResources().updateConfiguration(context.getResources().getConfiguration(), metrics);
		return array;
	}

	/***
	 * Returns string from app resource, which correspond to language and id.
	 * Resource value is taken from assets.
	 * 
	 * @param language
	 *            app language.
	 * @param resId
	 *            R.string.ID of needed string.
	 * @return string.
	 */
	public static String getLocalizedString(String language, int resId) {
		Resources resources = context.getResources();
		AssetManager assets = resources.getAssets();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = new Locale(language); 
        String string = new Resources(assets, metrics, config).getString(resId);
        // The new Resources share the app's assets: restore the app's own configuration on them.
        context.getResources().updateConfiguration(context.getResources().getConfiguration(), metrics);
		return string;
	}

	/***
     * Returns the language last set by {@link #changeLanguage(String)}.
	 * 
	 * @return language.
	 */
	public static String getLanguage() {
		return language;
	}

}
