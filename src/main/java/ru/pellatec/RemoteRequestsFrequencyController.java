/*
 * Throttles server requests by storing the time of the last request in the calling activity's
 * private preferences. shouldPerformRequestToServer returns true once more than a quarter of a day
 * has passed since that time. Because getPreferences is scoped to the activity's class, each
 * activity class keeps its own timestamp.
 */
package ru.pellatec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class RemoteRequestsFrequencyController {
    private static final String LAST_REQUEST_TO_SERVER_TIME = "last_request_to_server";
    
    /**
     * A quarter of a day, or 6 hours.
     */
    private static final float MIN_DAYS_BETWEEN_DATA_REQUESTS_COUNT = 0.25f;
    
    private RemoteRequestsFrequencyController() {
    }
    
    public static void onRequestToServerPerformed(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_REQUEST_TO_SERVER_TIME, System.currentTimeMillis());
        // commit() writes synchronously, so a check made right afterwards sees the new time.
        editor.commit();
    }
    
    public static boolean shouldPerformRequestToServer(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // A default of 0 means no request has been recorded. The difference is then days since the
        // epoch, far above 0.25, so a request is allowed.
        long lastRequestToServer = preferences.getLong(LAST_REQUEST_TO_SERVER_TIME, 0);
        return daysAgo(lastRequestToServer) > MIN_DAYS_BETWEEN_DATA_REQUESTS_COUNT;
    }
    
    private static double daysAgo(long requestTime) {
        long now = System.currentTimeMillis();
        return TimeToolKit.timeToDays(now) - TimeToolKit.timeToDays(requestTime);
    }
}
