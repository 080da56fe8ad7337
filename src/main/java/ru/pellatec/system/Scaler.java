/*
 * Both methods read the display density, from the system resources or from a context's resources;
 * 2.0 means one dp spans two pixels.
 */
package ru.pellatec.system;

import android.content.Context;
import android.content.res.Resources;

/**
 * Display density factor: pixels per dp.
 */
public final class Scaler {

	private Scaler() {
	}

	public static float getScale() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static float getScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
