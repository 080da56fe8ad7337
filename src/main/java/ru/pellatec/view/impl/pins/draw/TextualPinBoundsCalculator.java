/*
 * Computes the screen rectangle of a pin image anchored by its bottom centre on a mapped point,
 * and its right edge when a text label widens it.
 */
package ru.pellatec.view.impl.pins.draw;

import android.graphics.drawable.Drawable;

final class TextualPinBoundsCalculator {

	private TextualPinBoundsCalculator() {
	}

	static int getRight(final Drawable pin, final float[] coords) {
		return getLeft(pin, coords) + pin.getIntrinsicWidth();
	}

	static int getLeft(final Drawable pin, final float[] coords) {
		return (int) (coords[0] - pin.getIntrinsicWidth() / 2);
	}

	static int getBottom(final Drawable pin, final float[] coords) {
		return getTop(pin, coords) + pin.getIntrinsicHeight();
	}

	static int getTop(final Drawable pin, final float[] coords) {
		return (int) (coords[1] - pin.getIntrinsicHeight());
	}

	/**
	 * Example: a 40x50 pin at (100, 200) has left edge 80; with 60 pixels of text, the right edge
	 * is 80 + 60 + 60 = 200.
	 */
	static int getExpandedPinRight(final Drawable pin, final float[] coords,
			final float textSize) {
		return (int) (getLeft(pin, coords) + pin.getIntrinsicWidth() * 1.5 + textSize);
	}

}
