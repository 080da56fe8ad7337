/*
 * Obtains view data off the UI thread, then on the UI thread applies it to the activity and runs a
 * callback. doInBackground uses only its first argument, which must be an OrganizationViewData. It
 * also starts a SiteDataAsyncTask for that organization, using the default locale string, before
 * it obtains the data.
 */
package ru.pellatec.impl;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Locale;

import ru.pellatec.ViewData;

public class ViewDataAsyncTask<T extends ViewData> extends AsyncTask<T, Object, ViewData> {

    private final Activity activity;
    private final CharSequence message;
    private Runnable onDataHasBeenRendered;

    public ViewDataAsyncTask(Activity activity, CharSequence message, Runnable onDataHasBeenRendered) {
        this.activity = activity;
        this.message = message;
        this.onDataHasBeenRendered = onDataHasBeenRendered;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ViewData doInBackground(T... datas) {
        // Any other ViewData type fails here with a ClassCastException.
        final OrganizationViewData data = (OrganizationViewData) datas[0];
        final SiteDataAsyncTask siteDataAsync = new SiteDataAsyncTask(data.getOrganization().getId(), Locale.getDefault().toString(), this.activity);
        siteDataAsync.execute();
        data.obtainData();
        return data;
    }

    @Override
    protected void onPostExecute(ViewData data) {
        try {
            data.apply(activity);
            // The callback runs only after apply succeeds. An exception from either call is logged
            // and not passed on.
            onDataHasBeenRendered.run();
        } catch (Exception e) {
            Log.e("4geo", e.getMessage(), e);
        }
    }
}
