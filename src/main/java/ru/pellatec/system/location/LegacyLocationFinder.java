/*
 * Gets a location from LocationManager by taking the newest last-known fix across all providers.
 * When a listener is registered and that fix is missing or more than two minutes old, it asks the
 * best enabled fine-accuracy provider for updates instead, and returns null until a fix comes.
 * getBestLocation wraps this for a OneShotLocationListener and adds a timeout that cancels the
 * request and reports that the location is unknown.
 */
package ru.pellatec.system.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.TimerTask;

import ru.pellatec.system.Timer;

public class LegacyLocationFinder implements LocationFinder {
	protected LocationManager locationManager;
	protected Context context;

	protected LocationListener locationListener;
	/**
	 * Removes itself on its first fix, so at most one update is forwarded for each request.
	 */
	protected LocationListener singeUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(singeUpdateListener);
			if (LegacyLocationFinder.this.locationListener != null
					&& location != null) {
				LegacyLocationFinder.this.locationListener
						.onLocationChanged(location);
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
	};

	LegacyLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.context = context;
	}

	@Override
	public Location getLastBestLocation() {
		final Location lastBestLocation = getLastLocation();
		if (locationListener == null) {
			return lastBestLocation;
		}
		// The absolute difference makes fixes stamped in the future stale as well. A fix 3 minutes
		// old gives 180000 > 120000, so fresh updates are requested.
		if(lastBestLocation == null || Math.abs(System.currentTimeMillis() - lastBestLocation.getTime()) > 1000L * 60 * 2) {
			final Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			final String provider = locationManager.getBestProvider(criteria,
					true);
			if (provider != null) {
				locationManager.requestLocationUpdates(provider, 0, 0,
						singeUpdateListener, context.getMainLooper());
				// A null return means a fresh fix is on its way to locationListener. With no
				// enabled provider, the stale fix or null is returned instead.
				return null;
			}
		}
		return lastBestLocation;
	}

	protected void setChangedLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	protected void cancel() {
		locationManager.removeUpdates(singeUpdateListener);
	}

	@Override
	public void getBestLocation(final OneShotLocationListener oneShotLocationListener, long timeOut) {
		final TimerTask cancleTask = new TimerTask() {			
			@Override
			public void run() {
				LegacyLocationFinder.this.cancel();
				oneShotLocationListener.unknownLocation();
			}
		};		
		// The listener must be set before getLastBestLocation runs, because that method only
		// requests updates when a listener exists.
		setChangedLocationListener(new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				cancleTask.cancel();
				oneShotLocationListener.gotLocation(location);
			}
		});
		final Location lastBestLocation = getLastBestLocation();
		// With no fix yet, the timeout is scheduled. An arriving fix cancels it, and if the
		// timeout fires first, the updates are removed and unknownLocation is called. When no
		// provider is enabled and there is no fix, only the timeout can answer.
		if(lastBestLocation == null) {
				Timer.schedule(cancleTask, timeOut);			
		} else {
			oneShotLocationListener.gotLocation(lastBestLocation);
		}
	}
	
	/**
	 * Ties in fix time keep the provider that was visited first.
	 */
	private Location getLastLocation() {
		Location bestLocation = null;
		long bestRecivedTime = 0;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				final long recivedTime = location.getTime();
				
				if (recivedTime > bestRecivedTime) {
					bestRecivedTime = recivedTime;
					bestLocation = location;
				}
			}
		}
		return bestLocation;
	}


}
