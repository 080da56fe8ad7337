/*
 * Formats byte counts, dates, distances and durations as display strings. The unit labels come
 * from app string resources and are cached in static fields when the class loads. After the
 * resource language changes, refreshStringResources must be called again, or the old labels stay
 * in use. date() shows the words today or yesterday for recent days and a locale-aware pattern
 * otherwise.
 */
package ru.pellatec.system;

import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;

public final class HumanizeToolkit {
	private static final int SECONDS_IN_HOUR = 60 * 60;
	private static final int SECONDS_IN_MINUTE = 60;
	private static final int KILO_PREFIX = 1000;
	private static String KM_UNIT_SYMBOL;
	private static String METERS_UNIT_SYMBOL;
	private static String MINUTES_UNIT_SYMBOL;
	private static String HOURS_UNIT_SYMBOL;
	
	static {
		refreshStringResources();
	}
	
	private HumanizeToolkit(){}
	
	@SuppressWarnings("deprecation")
	public static void refreshStringResources(){
		KM_UNIT_SYMBOL = Mobile4geo.getAppContext().getString(R.string.km);
		METERS_UNIT_SYMBOL = Mobile4geo.getAppContext().getString(R.string.meters);
		HOURS_UNIT_SYMBOL = Mobile4geo.getAppContext().getString(R.string.h);
		MINUTES_UNIT_SYMBOL = Mobile4geo.getAppContext().getString(R.string.m);
	}
	
	
	/**
	 * Uses binary megabytes, so 1572864 bytes gives "1.50 Mb"; String.format follows the default
	 * locale, so the separator may be a comma.
	 */
	public static String megabytes(long bytes){
		float megabytes = (float)bytes / 1024 / 1024;
		String val = String.format("%.2f Mb", megabytes);

		return val;
	}
	
	/**
	 * Today and yesterday are detected only within the same month and year, by deprecated Date
	 * getters in the local time zone, so the last day of the previous month shows as a formatted
	 * date.
	 */
	public static String date(long timeInMillis){
		Date date = new Date(timeInMillis);
		Date now = new Date();
		
		if (now.getYear() == date.getYear() && now.getMonth() == date.getMonth()){
			if (now.getDate() == date.getDate()){
				return Mobile4geo.getAppContext().getString(R.string.today);
			} else if (now.getDate() - date.getDate() == 1){
				return Mobile4geo.getAppContext().getString(R.string.yesterday);
			}
		}
		String language = PreferenceManager.getDefaultSharedPreferences(Mobile4geo.getAppContext()).getString("language", "default");
        // For "default", the configured locale's language code is passed as the Locale language.
        if (language.equals("default")) {
            language = Mobile4geo.getAppContext().getResources().getConfiguration().locale.getLanguage();
        }
		// The doubled quote emits a literal apostrophe before the two-digit year, after
		// abbreviated weekday, day and month names.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM, ''yy", new Locale(language));
		return simpleDateFormat.format(date);
	}
	
	
	/**
	 * Takes kilometres: values below 1 are rounded up to whole metres (0.2504 → 251), and larger
	 * ones show two decimals.
	 */
	public static String length(float length){
		if (length < 1){
			return String.valueOf((long)Math.ceil((float)length * KILO_PREFIX)) + " "+ METERS_UNIT_SYMBOL;
		} else
			return String.format("%.2f %s", length, KM_UNIT_SYMBOL);
	}
	
	
	/**
	 * Zero is shown as one minute, and leftover seconds are dropped, so 3725 gives 1 hour 2
	 * minutes and 30 gives 0 minutes.
	 */
	public static String time(long timeInSeconds){
		if (timeInSeconds == 0)
			timeInSeconds = 60;
		
		int hours = (int)(timeInSeconds / SECONDS_IN_HOUR);
		int minutes = (int) (timeInSeconds % SECONDS_IN_HOUR / SECONDS_IN_MINUTE);
		if (hours == 0){
			return String.format("%d %s", minutes, MINUTES_UNIT_SYMBOL);
		} else 
			return String.format("%d %s %d %s", hours, HOURS_UNIT_SYMBOL, minutes, MINUTES_UNIT_SYMBOL);
	}
}
