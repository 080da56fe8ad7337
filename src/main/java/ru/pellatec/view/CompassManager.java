/*
 * Turns map rotation by compass on or off from the rotate_with_compass shared preference, which
 * defaults to false. Enabling locks screen orientation, starts the compass provider and registers
 * rotation source 2 with ViewTransformation; disabling undoes all three. The constructor applies
 * the stored value at once. Pause and resume only suspend or resume the provider.
 */
package ru.pellatec.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import ru.pellatec.system.CompassProvider;
import ru.pellatec.view.impl.render.ViewTransformation;

public class CompassManager implements StopablePreference<Boolean>{

    private final Activity activity;
    private final CompassProvider compassProvider;
    private final OrientationManager orientationManager;
    
    public CompassManager(Activity activity, SensorManager sensorManager, OrientationManager orientationManager) {
        this.activity = activity;
        compassProvider = new CompassProvider(sensorManager);
        this.orientationManager = orientationManager;
        loadPreference();
    }
    
    @Override
    public synchronized void disable() {
        compassProvider.stop();
        orientationManager.lockOrientation(false);
        ViewTransformation.discardRotateSource(2);
    }

    @Override
    public synchronized void enable() {
        orientationManager.lockOrientation(true);
        compassProvider.listen();
        ViewTransformation.acceptRotateSource(2);
    }

    boolean isEnabled(){
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
      boolean rotateWithCompass = sharedPreferences.getBoolean("rotate_with_compass", false);
      return rotateWithCompass;
    }

    @Override
    public void resume() {
        // Resume rereads the stored preference, so a disabled compass is not restarted; pause
        // always goes to the provider.
        if (isEnabled()){
            compassProvider.resume();
        }        
    }

    @Override
    public void pause() {
        compassProvider.pause();
    }

    @Override
    public void updatePreference(Boolean b) {
        // commit writes synchronously. This only stores the value and enables or disables nothing
        // until loadPreference runs.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        edit.putBoolean("rotate_with_compass", b);
        edit.commit();
    }

    @Override
    public void loadPreference() {
        if (isEnabled())
            enable();
        else
            disable();
    }

}
