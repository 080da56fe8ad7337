/*
 * Tracks the best location seen. While a listener is registered through listen, it subscribes to
 * every provider, disabled ones included, and forwards only fixes that isBetterLocation rates
 * above the current best. The availability and current-best queries fall back to
 * LegacyLocationFinder's newest last-known fix. Because that finder's listener is never set here,
 * those calls never start a request. listen and stop must alternate, and each throws
 * IllegalStateException when called out of turn.
 */
package ru.pellatec.system.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LegacyLocationRequester implements LocationListener {
	private final LocationManager locationManager;
	private LocationListener locationListener;
	private Location currentBestLocation;
	private final LegacyLocationFinder legacyLocationFinder;

	LegacyLocationRequester(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.legacyLocationFinder = new LegacyLocationFinder(context);
	}
	
	/**
	 * Once a location is cached, this stays true without asking the finder again.
	 */
	public boolean isUserLocationAvailable() {  
		if(currentBestLocation != null) {
			return true;
		}
		currentBestLocation = legacyLocationFinder.getLastBestLocation();
		if(currentBestLocation == null) {
    		return false;
    	} 
		return true;	
	}
	/**
	 * A non-null fix from the finder replaces the cached best; otherwise the previous best is
	 * returned, which may be null.
	 */
	public Location getCurrentBestLocation() {
		Location realTimeBestLocation = legacyLocationFinder.getLastBestLocation();
		if(realTimeBestLocation != null) {
			currentBestLocation = realTimeBestLocation;
		}
		return currentBestLocation;
	}

	synchronized void listen(LocationListener locationListener) {
		if (this.locationListener != null) {
			throw new IllegalStateException(
					"Location listener alredy registred");
		}
		this.locationListener = locationListener;
		for (String provider : locationManager.getProviders(false)) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	synchronized void stop() {
		if (locationListener == null) {
			throw new IllegalStateException(
					"Location listener not yet registred");
		}
		locationManager.removeUpdates(this);
		locationListener = null;
	}

	@Override
	public synchronized void onLocationChanged(Location newlocation) {
		// A forwarded fix becomes the new reference that later fixes are compared with.
		if (isBetterLocation(newlocation, currentBestLocation)) {
			currentBestLocation = newlocation;
			if (locationListener != null) {
				locationListener.onLocationChanged(currentBestLocation);
			}
		}
	}

	@Override
	public synchronized void onProviderDisabled(String provider) {
	}

	@Override
	public synchronized void onProviderEnabled(String provider) {
	}

	@Override
	public synchronized void onStatusChanged(String provider, int status,
			Bundle extras) {
	}

	/**
	 * For the same provider, a fix more than two minutes newer always wins and one more than two
	 * minutes older always loses. Otherwise a more accurate fix wins, or a newer fix that is at
	 * most 200 m less accurate. For example, a fix 30 s newer with accuracy 150 against 20 gives a
	 * delta of 130, so it is accepted. For different providers, only a gps fix replacing a non-gps
	 * one wins, whatever its age or accuracy.
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		if (isSameProvider(location.getProvider(),
				currentBestLocation.getProvider())) {
			long timeDelta = location.getTime() - currentBestLocation
					.getTime();

			boolean isSignificantlyNewer = timeDelta > LocationService.TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -LocationService.TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				return true;
			} else if (isSignificantlyOlder) {
				return false;
			}

			// The accuracy difference is truncated to whole metres.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate) {
				return true;
			}
			return false;
		}
		return isBetterProvider(location.getProvider(),
				currentBestLocation.getProvider());
	}

	private boolean isBetterProvider(String newProvider,
			String currentBestProvider) {
		// A current best with no provider can always be replaced, and a new fix with no provider
		// never replaces one that has a provider.
		if (currentBestProvider == null) {
			return true;
		}
		if (newProvider == null) {
			return false;
		}
		return "gps".equals(newProvider) && !"gps".equals(currentBestProvider);
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

}
