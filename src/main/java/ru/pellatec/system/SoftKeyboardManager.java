/*
 * Hides or shows the on-screen keyboard for an Activity through InputMethodManager and the
 * window's soft input mode. A null activity is ignored.
 */
package ru.pellatec.system;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class SoftKeyboardManager {

    private SoftKeyboardManager() {
        // not to be instantiated
    }

    public static void hide(Activity activity) {
        if (activity != null) {
            final InputMethodManager inputManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            final View currentView = activity.getCurrentFocus();
            if (currentView != null) {
                // Hiding needs a window token, so it happens only when a view holds focus. The
                // input mode is set either way.
                inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void show(Activity activity) {
        if (activity != null) {
            // The mode is set first, then a forced toggle asks the input method to appear at once.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager inputManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

}
