/*
 * Separates obtaining view data from applying it to an activity.
 */
package ru.pellatec;

import android.app.Activity;

public interface ViewData {
    void obtainData();
    
    void apply(Activity activity);
}
