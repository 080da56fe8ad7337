package ru.pellatec.system;

import android.graphics.drawable.Drawable;

import ru.pellatec.Mobile4geo;

/**
 * Loads drawables through the application context, so it must exist before the first call.
 */
public final class DrawableToolkit {

	private DrawableToolkit() {
	}

	/**
	 * The drawable's bounds are its own size, as the pin drawers measure it and draw it at the
	 * canvas origin.
	 */
	public static Drawable get(int drawableResId) {
		Drawable drawable = Mobile4geo.getAppContext().getResources().getDrawable(drawableResId);
		// A drawable's bounds start empty, and it draws nothing until they are set; here they span
		// its intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
