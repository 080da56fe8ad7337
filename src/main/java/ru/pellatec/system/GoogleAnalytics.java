/*
 * Logs Firebase Analytics events for custom actions, activity start and stop, and free-text
 * messages. The custom and lifecycle events are skipped when the Wi-Fi radio is switched off. One
 * FirebaseAnalytics instance is cached in a volatile static field and created lazily with
 * double-checked locking. Only the methods that receive an Activity can create it, so log() drops
 * its message until one of them has run.
 */
package ru.pellatec.system;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class GoogleAnalytics {
	
	private static final String LOG_EVENT = "log_event";
	private static final String ACTIVITY_STOPPED = "activity_stopped";
	private static final String ACTIVITY_STARTED = "activity_started";
	/**
	 * Selects which of the two lifecycle event names sendNotificationOfActivityState logs.
	 */
	private static enum ActivityAction {START, STOP}

	/**
	 * The bundle maps the event name itself to eventIdKey, plus one optional long, so sendEvent(a,
	 * "share", "map", "count", 3L) logs "share" with {share: "map", count: 3}.
	 */
	public static void sendEvent(Activity activity, String event, String eventIdKey,
								 String customKey, Long customValue) {

		// события отправляются только при включённом вай-фае
		WifiManager wifi = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// This tests only that the Wi-Fi radio is enabled, not that it is connected to a network.
		if (!wifi.isWifiEnabled())
			return;

        Bundle bundle = new Bundle();
        bundle.putString(event, eventIdKey);

        // Both values must be present, and the shorter overloads pass null, so they log only the
        // event-name entry.
        if (customKey != null && customValue != null)
            bundle.putLong(customKey, customValue);


        // Passing the activity lets the first such call create the cached instance.
        analytics(activity).logEvent(event, bundle);
	}

	public static void sendEvent(Activity activity, String event, String eventIdKey, String customKey) {
		sendEvent(activity, event, eventIdKey, customKey, null);
	}

	public static void sendEvent(Activity activity, String event, String eventIdKey) {
		sendEvent(activity, event, eventIdKey, null, null);
	}

	public static void onActivityStart(Activity activity){
		sendNotificationOfActivityState(activity, ActivityAction.START);
	}

	public static void onActivityStop(Activity activity){
		sendNotificationOfActivityState(activity, ActivityAction.STOP);
	}

	/**
	 * analytics(null) never creates the instance, so the message is logged only after an
	 * activity-based call has initialised it.
	 */
	public static void log(String text) {


		Bundle bundle = new Bundle();
		bundle.putString("content", text);
		
		FirebaseAnalytics analytics = analytics(null);
		if (analytics != null)
			analytics.logEvent(LOG_EVENT, bundle);
	}


	/**
	 * The event name comes from the action, and "item_name" carries the activity's local class
	 * name.
	 */
	private static void sendNotificationOfActivityState(Activity activity, ActivityAction action){

		// события отправляются только при включённом вай-фае
		WifiManager wifi = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled())
			return;

        Bundle bundle = new Bundle();

        bundle.putString("item_name", activity.getLocalClassName());

        FirebaseAnalytics analytics = analytics(activity);

        String action1 = action  == ActivityAction.START ? ACTIVITY_STARTED : ACTIVITY_STOPPED;
        analytics.logEvent(action1, bundle);
	}

	/**
	 * Volatile so the unlocked fast-path read in analytics() sees a fully published instance.
	 */
	private static volatile FirebaseAnalytics analytics;

	private static FirebaseAnalytics analytics(Context context){

		if (analytics != null){
			return analytics;
		}

		// The second null check under the lock stops two threads from both calling getInstance; a
		// null context returns the current value, which may be null.
		synchronized (GoogleAnalytics.class) {
			if (analytics == null && context != null) {
				analytics = FirebaseAnalytics.getInstance(context);
			}

			return analytics;
		}
	}
}
