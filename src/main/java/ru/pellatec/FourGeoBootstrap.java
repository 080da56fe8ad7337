/*
 * Starts the multi-town variant: the start and stop hooks do nothing. Loading the base opens the
 * towns screen and closes the hosting activity.
 */
package ru.pellatec;

import android.app.Activity;
import android.content.Intent;

import ru.pellatec.towns.ui.TownsActivity;

public class FourGeoBootstrap implements Bootstrap {
    public static final String PACKAGE_NAME = "ru.pellatec";
    private Activity context;

    FourGeoBootstrap(Activity context) {
        this.context = context;
    }

    @Override
    public void start() {
        /* NOP */
    }

    @Override
    public void loadBase() {
        startActivity(TownsActivity.class);
        // Finishing the loading activity keeps it off the back stack, so the towns screen is not
        // backed out to it.
        context.finish();
    }

    private void startActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    @Override
    public void stop() {
        /* NOP */
    }
}
