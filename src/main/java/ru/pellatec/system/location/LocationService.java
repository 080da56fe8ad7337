/*
 * Shares one LegacyLocationRequester among many listeners. Adding the first listener starts
 * provider updates, removing the last stops them, and each fix the requester accepts is broadcast
 * to every registered listener. The Handler is bound to the looper of the thread that builds the
 * service, which must have one, and it is used for delayed stops.
 */
package ru.pellatec.system.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LocationService implements LocationListener {
	/**
	 * 120000 ms. LegacyLocationRequester also uses it to compare fix times.
	 */
	public static final int TWO_MINUTES = 1000 * 60 * 2;
	private final LegacyLocationRequester legacyLocationRequester;
	private final ConcurrentLinkedQueue<LocationListener> listeners;
	private volatile boolean isListening;
	private final Handler handler;
	
	public LocationService(Context context) {
		this.legacyLocationRequester = new LegacyLocationRequester(context);
		this.listeners = new ConcurrentLinkedQueue<LocationListener>();
		this.isListening = false;
		this.handler = new Handler();
	}
	
	public boolean isUserLocationAvailable() {  
		return legacyLocationRequester.isUserLocationAvailable();
	}
	public Location getCurrentBestLocation() {
		return legacyLocationRequester.getCurrentBestLocation();
	}
	
	public void stop(final LocationListener locationListener) {
		listeners.remove(locationListener);
		updateListenState();
	}
	
	/**
	 * If the delayed removal cannot be posted, the listener is removed at once.
	 */
	public void stop(final LocationListener locationListener, final int millis) {
		if (!handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stop(locationListener);
			}
		}, millis)) {
			stop(locationListener);
		}
	}

	/**
	 * Adding the same listener twice queues it twice, and each stop removes only one entry.
	 */
	public void listen(final LocationListener locationListener) {
		listeners.add(locationListener);
		updateListenState();
	}

	/**
	 * The requester is only called when the listening state changes, which its listen and stop
	 * need so that they do not throw.
	 */
	private void updateListenState() {
		boolean newIsListeningState = listeners.size() > 0; 
		if(newIsListeningState == isListening) {
			return;
		}
		isListening = newIsListeningState;
		if(newIsListeningState) {
			Log.i("4geo", "Listening location GPS, etc.");
			legacyLocationRequester.listen(this);
		} else {
			Log.i("4geo", "Stop listening location GPS, etc.");
			legacyLocationRequester.stop();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Iterating the concurrent queue does not throw when listeners are added or removed during
		// a broadcast.
		for(LocationListener listener : listeners) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {	
	}

}
