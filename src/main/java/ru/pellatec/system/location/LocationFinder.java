/*
 * Contract for getting the newest known fix at once, or for waiting up to a timeout for one that
 * is delivered to a one-shot listener.
 */
package ru.pellatec.system.location;

import android.location.Location;

public interface LocationFinder {
	Location getLastBestLocation();
	void getBestLocation(OneShotLocationListener oneShotLocationListener, long timeOut);

}
