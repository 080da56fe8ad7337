/*
 * Checks a set of runtime permissions, requests every missing one in a single batch under a fixed
 * request code, and later turns the matching result into one of two subclass hooks. The two halves
 * are asynchronous: arePermissionsGranted only starts the request, and the hosting activity must
 * route its result callback into onRequestPermissionsResult, as LoadingActivity does through its
 * registered listeners.
 */
package ru.pellatec;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionsRequester implements ActivityCompat.OnRequestPermissionsResultCallback {
    protected int expectedRequestCode;

    public PermissionsRequester(int expectedRequestCode) {
        this.expectedRequestCode = expectedRequestCode;
    }

    /**
     * Returns true only if every permission is granted now. An empty array returns true and
     * requests nothing. On false, a request has already been launched and its answer arrives
     * later.
     */
    public boolean arePermissionsGranted(FragmentActivity activity, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        boolean allAreGranted = true;

        for (String permission : permissions) {
            boolean granted = false;

            // On API 23 and later the activity's own check is used; older devices go through the
            // support-library helper.
            if (Build.VERSION.SDK_INT >= 23) {
                // this method is added at API 23
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            } else {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }

            if (!granted) {
                notGranted.add(permission);
                allAreGranted = false;
            }
        }

        // Only the missing permissions are requested, all under expectedRequestCode so the
        // callback can recognise them.
        if (!allAreGranted) {
            String[] missedPermissions = new String[notGranted.size()];
            missedPermissions = notGranted.toArray(missedPermissions);

            if (Build.VERSION.SDK_INT >= 23) {
                //  added at API 23
                activity.requestPermissions(missedPermissions, expectedRequestCode);
            } else {
                ActivityCompat.requestPermissions(activity, missedPermissions, expectedRequestCode);
            }
        }
        return allAreGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results carrying other request codes are ignored, so several requesters can listen on
        // one activity.
        if (requestCode == expectedRequestCode) {
            boolean allPermissionsGranted = grantResults.length > 0;
            // An empty result array, as when a request is cancelled, counts as failure here.
            for (int grantResult : grantResults) {
                // The loop stops at the first denial: for results [GRANTED, DENIED, GRANTED] it
                // stops at the second entry and onFailGranted runs.
                allPermissionsGranted = grantResult == PackageManager.PERMISSION_GRANTED;
                // we found a hole in armor
                if (!allPermissionsGranted) {
                    break;
                }
            }

            if (allPermissionsGranted) {
                onSuccessGranted();
            } else {
                onFailGranted();
            }
        }
    }

    protected abstract void onSuccessGranted();

    protected abstract void onFailGranted();
}
