/*
 * Lets a component hand a permission-result callback to its host.
 */
package ru.pellatec;

import android.support.v4.app.ActivityCompat;

public interface RequestPermissionsRegister {
    void register(ActivityCompat.OnRequestPermissionsResultCallback callback);
}
