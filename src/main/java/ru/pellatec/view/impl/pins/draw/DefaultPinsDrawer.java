/*
 * Draws each drawable pin as an image whose size set depends on the map viewport height and whose
 * variant depends on whether the pin is special and whether it is the pressed one. Images are
 * anchored by their bottom centre on the pin's mapped point, and both bounds calculation and
 * drawing use getDrawedX and getDrawedY for that offset. Bounds are computed with no pressed pin,
 * so they use the unpressed variants, and the minimum bounds equal the full bounds.
 */
package ru.pellatec.view.impl.pins.draw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

import ru.pellatec.system.DrawableToolkit;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.render.MatrixEx;

public final class DefaultPinsDrawer implements PinsDrawer {

	/**
	 * Viewport height thresholds that pick the image size: the larger the height, the smaller the
	 * pin image.
	 */
	private final static int FAR_DISTANCE = 30000;
	private final static int MEDIUM_DISTANCE = 5000;
	private final static int SHORT_DISTANCE = 1000;

	@Override
	public Rect[] calculateBoundsFor(final List<Pin> pins, final MatrixEx matrix) {
		final Drawable[] pinsDrawables = getPinsDrawables(pins, null);
		final Rect[] result = new Rect[pins.size()];
		for (int i = 0; i < pinsDrawables.length; i++) {
			// copyBounds returns a new Rect, so offsetting it leaves the shared drawable's own
			// bounds unchanged.
			final Rect bounds = pinsDrawables[i].copyBounds();
			final Pin pin = pins.get(i);
			final float[] coords = matrix.map(pin.getX(), pin.getY());
			// Example: a 30x40 drawable at mapped point (100, 200) gets its top-left corner at
			// (85, 160).
			bounds.offsetTo((int) getDrawedX(bounds.width(), coords[0]),
					(int) getDrawedY(bounds.height(), coords[1]));
			result[i] = bounds;
		}
		return result;
	}

	@Override
	public Rect[] calculateMinimumBoundsFor(final List<Pin> pins,
			final MatrixEx matrix) {
		return calculateBoundsFor(pins, matrix);
	}

	/**
	 * The four images are fetched once per call and shared among the pins, so entries for pins of
	 * the same kind hold the same Drawable instance.
	 */
	private Drawable[] getPinsDrawables(final List<Pin> pins, final Pin pressed) {
		PinImageData imageData = new PinImageData(determinePinImageSize());
		final Drawable big = DrawableToolkit.get(imageData.getPinImageId());
		final Drawable bigCircle = DrawableToolkit.get(imageData
				.getPinCircleImageId());
		final Drawable bigPressed = DrawableToolkit.get(imageData
				.getPinPressedImageId());
		final Drawable bigCirclePressed = DrawableToolkit.get(imageData
				.getPinCirclePressedImageId());
		final Drawable[] result = new Drawable[pins.size()];
		for (int i = 0; i < pins.size(); i++) {
			final Pin pin = pins.get(i);
			if (pin.isSpecial()) {
				if (pin == pressed) {
					result[i] = bigPressed;
				} else {
					result[i] = big;
				}
			} else {
				if (pin == pressed) {
					result[i] = bigCirclePressed;
				} else {
					result[i] = bigCircle;
				}
			}
		}
		return result;
	}

	private PinImageData.Size determinePinImageSize() {
		float viewPortHeight = MapView.getViewPort().getHeight();
		// Example: a height of 3000 is not below 1000 but is below 5000, so MEDIUM is chosen.
		if (viewPortHeight < SHORT_DISTANCE) {
			return PinImageData.Size.BIG;
		} else if (viewPortHeight < MEDIUM_DISTANCE) {
			return PinImageData.Size.MEDIUM;
		} else if (viewPortHeight < FAR_DISTANCE) {
			return PinImageData.Size.SMALL;
		} else {
			return PinImageData.Size.TINY;
		}
	}

	@Override
	public void draw(final Canvas canvas, final MatrixEx matrix,
			final List<Pin> pins, final Pin pressed) {
		final Drawable[] pinsDrawables = getPinsDrawables(pins, pressed);
		for (int i = 0; i < pins.size(); i++) {
			final Pin pin = pins.get(i);
			if (!pin.isDrawable()) {
				continue;
			}
			final Drawable drawable = pinsDrawables[i];
			// A recycled bitmap cannot be drawn, so that pin is skipped and the remaining pins are
			// still drawn.
			if (drawable instanceof BitmapDrawable) {
				if (((BitmapDrawable) drawable).getBitmap().isRecycled()) {
					continue;
				}
			}
			final int pinWidth = drawable.getIntrinsicWidth();
			final int pinHeight = drawable.getIntrinsicHeight();
			final float[] coords = matrix.map(pin.getX(), pin.getY());
			canvas.translate(getDrawedX(pinWidth, coords[0]),
					getDrawedY(pinHeight, coords[1]));
			drawable.draw(canvas);
			// Resetting the matrix after each pin keeps the next translate relative to the canvas
			// origin rather than to the previous pin.
			canvas.setMatrix(null);
		}
	}

	/**
	 * Moving half the width to the left of the mapped point centres the image horizontally on it.
	 */
	private float getDrawedX(final float width, final float originX) {
		return originX - width / 2;
	}

	/**
	 * Moving the full height up puts the image's bottom edge on the mapped point.
	 */
	private float getDrawedY(final int height, final float originY) {
		return originY - height;
	}

}
