/*
 * Base class for mode switchers that reconfigure the map activity given at construction whenever
 * switchMode receives an Intent.
 */
package ru.pellatec.mapactivity;

import android.content.Intent;

public abstract class MapActivityModeSwitcher {
	protected MapActivity activity;
	
	public MapActivityModeSwitcher(MapActivity mapActivity) {
		activity = mapActivity;
	}
	
	public abstract void switchMode(Intent intent);
}
