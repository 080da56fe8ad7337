/*
 * Drives the location service for the map's user-location follower and uses the
 * rotate_to_movement_direction preference to decide whether rotation source 4 is registered with
 * ViewTransformation. loadPreference, run by the constructor, always starts listening whatever the
 * preference says. enable and disable are the same as resume and pause.
 */
package ru.pellatec.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pellatec.system.location.LocationService;
import ru.pellatec.view.impl.render.ViewTransformation;

public class LocationManager implements StopablePreference<Boolean>{
    
    private final Activity activity;
    private final LocationService locationService;

    public LocationManager(Activity activity, LocationService locationService) {
        this.activity = activity;
        this.locationService = locationService;
        loadPreference();
    }
    
    @Override
    public void pause() {
        // Stops updates for the follower, passing 120000 as the second argument.
        locationService.stop(MapView.getUserLocationFollower(), 120000);        
    }

    @Override
    public void resume() {
        locationService.listen(MapView.getUserLocationFollower());
    }

    @Override
    public void disable() {
        pause();
    }

    @Override
    public void enable() {
        resume();
    }

    @Override
    public void loadPreference() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean rotate = sharedPreferences.getBoolean("rotate_to_movement_direction", false);
        if (rotate) followRotate();
        else dontFollow();
        enable();
    }

    @Override
    public void updatePreference(Boolean b) {
        // The preference cannot be changed through this class; every call throws.
        throw new UnsupportedOperationException();
    }
    
    public void followRotate() {
        ViewTransformation.acceptRotateSource(4);
    }
    
    public void dontFollow() {
        ViewTransformation.discardRotateSource(4);
    }
}
