/*
 * Turns stored orientation strings into requested activity orientations, and can pin the screen to
 * its current rotation. loadPreference reads the "orientation" key from the default shared
 * preferences and applies it through setOrientation. lockOrientation(true) fixes the orientation
 * to match the display's rotation, and lockOrientation(false) goes back to the stored preference.
 * updatePreference is not supported and throws.
 */
package ru.pellatec.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationManager implements ActivityPreference<String> {
    public static final String DEFAULT_ORIENTATION = "1";
    public static final String PORTRAIT_ORIENTATION = "2";
    public static final String LANDSCAPE_ORIENTATION = "3";
    /**
     * Passed directly to setRequestedOrientation by lockOrientation for 270 and 180 degree
     * rotations.
     */
    private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
    private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;
    private final Activity activity;

    public OrientationManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * "2" gives portrait and "3" gives landscape. "1", any other value and null give UNSPECIFIED;
     * null is handled because equals is called on the constants.
     */
    public void setOrientation(String orientation) {
        int parsedOrientation;
        if (PORTRAIT_ORIENTATION.equals(orientation)) {
            parsedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (LANDSCAPE_ORIENTATION.equals(orientation)) {
            parsedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            parsedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        // A new orientation is requested only when the current request differs.
        if (activity.getRequestedOrientation() != parsedOrientation) {
            activity.setRequestedOrientation(parsedOrientation);
        }
    }

    @Override
    public void loadPreference() {
        final SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key falls back to "1", which maps to UNSPECIFIED.
        setOrientation(options.getString("orientation", DEFAULT_ORIENTATION));
    }

    @Override
    public void updatePreference(String preference) {
        throw new UnsupportedOperationException();
    }

    public void lockOrientation(boolean screenMustBeLocked) {
        if (screenMustBeLocked) {
            // A rotation of 90 gives landscape, 270 gives reverse landscape, 180 gives reverse
            // portrait, and 0 or any other value gives portrait.
            switch (getSurfaceRotation()) {
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            loadPreference();
        }
    }

    private int getSurfaceRotation() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Display.getOrientation returns the rotation as one of the Surface.ROTATION_* values that
        // the switch compares.
        return windowManager.getDefaultDisplay().getOrientation();
    }
}
