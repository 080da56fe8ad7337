package ru.pellatec.system;

import android.graphics.drawable.Drawable;

import ru.pellatec.Mobile4geo;

/**
 * Loads drawables through the application context, so it must exist before the first call.
 */
public final class DrawableToolkit {

	private DrawableToolkit() {
	}

	public static Drawable get(int drawableResId) {
		return Mobile4geo.getAppContext().getResources().getDrawable(drawableResId);
	}
}
