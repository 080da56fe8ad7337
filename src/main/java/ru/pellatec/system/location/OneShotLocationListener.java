/*
 * Receives either one fix or a notice that no fix arrived before the timeout.
 */
package ru.pellatec.system.location;

import android.location.Location;

public interface OneShotLocationListener {
	void gotLocation(Location location);
	void unknownLocation();
}
