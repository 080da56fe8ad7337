/*
 * Lays out one frame of textual pins in a greedy pass. Pins are visited from the largest map X to
 * the smallest, and a pin keeps its label only if the pin-plus-label rectangle overlaps none of
 * the rectangles already placed. Results go back to each pin's original list index in parallel
 * arrays: the chosen image, the label flag, the occupied bounds and the pin-only bounds. All the
 * work happens in the constructor, and pins here use the big image set regardless of zoom.
 */
package ru.pellatec.view.impl.pins.draw;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import ru.pellatec.R;
import ru.pellatec.system.DrawableToolkit;
import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.render.MatrixEx;

final class TextualPinsProperties {

	/**
	 * Loaded for each instance; every pin chooses among these four big images.
	 */
	private final Drawable bigPinDrawable = DrawableToolkit
			.get(R.drawable.pin_big);
	private final Drawable circlePinDrawable = DrawableToolkit
			.get(R.drawable.pin_circle_big);
	private final Drawable bigPinPressedDrawable = DrawableToolkit
			.get(R.drawable.pin_big_pressed);
	private final Drawable circlePinPressedDrawable = DrawableToolkit
			.get(R.drawable.pin_circle_big_pressed);

	private final Paint fontPaint;
	private final boolean[] drawWithTextStatuses;
	private final int maxTextLenght;
	private final Drawable[] pinsDrawables;
	private final Rect[] pinsBounds;
	private final Rect[] minimumPinsBounds;

	TextualPinsProperties(final List<Pin> pins, final Pin selectedPin,
			final MatrixEx matrix, final Paint fontPaint, int maxTextLength) {

		this.fontPaint = fontPaint;
		this.maxTextLenght = maxTextLength;
		drawWithTextStatuses = new boolean[pins.size()];
		pinsDrawables = new Drawable[pins.size()];
		pinsBounds = new Rect[pins.size()];
		minimumPinsBounds = new Rect[pins.size()];
		// Labels extend to the right, so visiting the rightmost pins first means each new label is
		// tested against the pins and labels already placed to its right.
		List<Pair<Integer, Pin>> sortedPairsByX = sort(pins);
		for (Pair<Integer, Pin> pair : sortedPairsByX) {
			Integer pinIndex = pair.getLeft();
			Pin pin = pair.getRight();

			pinsDrawables[pinIndex] = chooseDrawable(pin, selectedPin);
			Rect expandedPinBounds = getExpandedRectFor(pin,
					pinsDrawables[pinIndex], matrix);
			Rect pinBounds = getRectFor(pin, pinsDrawables[pinIndex], matrix);
			// Pin-only bounds are recorded for every pin, whether or not it gets a label.
			minimumPinsBounds[pinIndex] = pinBounds;

			// Slots of pins not yet visited are still null and doIntersect skips them, so only
			// earlier placements can block a label.
			if (doIntersect(expandedPinBounds, pinsBounds)) {
				pinsBounds[pinIndex] = pinBounds;
				drawWithTextStatuses[pinIndex] = false;
			} else {
				pinsBounds[pinIndex] = expandedPinBounds;
				drawWithTextStatuses[pinIndex] = true;
			}
		}
	}

	boolean shouldDrawWithText(int pinIndex) {
		return drawWithTextStatuses[pinIndex];
	}

	Drawable getPinDrawable(int pinIndex) {
		return pinsDrawables[pinIndex];
	}

	Rect[] getPinsBounds() {
		return pinsBounds;
	}

	Rect[] getMinimumPinsBounds() {
		return minimumPinsBounds;
	}

	/**
	 * The comparator returns -1 when pin1 has the larger X, so the copy ends up in descending X
	 * order; the input list is left in its order.
	 */
	private List<Pair<Integer, Pin>> sort(final List<Pin> pins) {
		List<Pin> pinsCopy = new ArrayList<Pin>(pins);
		Collections.sort(pinsCopy, new Comparator<Pin>() {

			@Override
			public int compare(final Pin pin1, final Pin pin2) {
				if (pin2.getX() < pin1.getX())
					return -1;
				if (pin2.getX() > pin1.getX())
					return 1;
				return 0;
			}
		});
		List<Pair<Integer, Pin>> result = new ArrayList<Pair<Integer, Pin>>(
				pinsCopy.size());
		for (Pin pin : pinsCopy) {
			// indexOf returns the first position whose pin equals this one, and that position is
			// the slot the results are written to.
			result.add(new ImmutablePair<Integer, Pin>(pins.indexOf(pin), pin));
		}
		return result;
	}

	private Rect getExpandedRectFor(Pin pin, Drawable pinDrawable,
			MatrixEx matrix) {
		final float[] coords = matrix.map(pin.getX(), pin.getY());

		// The text is measured with the drawer's paint and the same length limit, so the reserved
		// width matches the drawn label.
		float textWidth = fontPaint.measureText(pin.getPinsGroup().getName(
				maxTextLenght));

		int left = TextualPinBoundsCalculator.getLeft(pinDrawable, coords);
		int top = TextualPinBoundsCalculator.getTop(pinDrawable, coords);
		int right = TextualPinBoundsCalculator.getExpandedPinRight(pinDrawable,
				coords, textWidth);
		int bottom = TextualPinBoundsCalculator.getBottom(pinDrawable, coords);

		return new Rect(left, top, right, bottom);
	}

	private Rect getRectFor(Pin pin, Drawable pinDrawable, MatrixEx matrix) {
		final float[] coords = matrix.map(pin.getX(), pin.getY());

		int left = TextualPinBoundsCalculator.getLeft(pinDrawable, coords);
		int top = TextualPinBoundsCalculator.getTop(pinDrawable, coords);
		int right = TextualPinBoundsCalculator.getRight(pinDrawable, coords);
		int bottom = TextualPinBoundsCalculator.getBottom(pinDrawable, coords);

		return new Rect(left, top, right, bottom);
	}

	private boolean doIntersect(Rect bounds, Rect[] pinsBounds2) {
		for (Rect r : pinsBounds2) {
			if (r == null) {
				continue;
			}
			// When Rect.intersect returns true it shrinks bounds to the overlap; the caller
			// discards that rectangle in that case, so the change is never stored.
			if (bounds.intersect(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Special pins get the pin image and other pins the circle, with the pressed version for the
	 * selected pin. Bounds queries pass null, so they never pick a pressed image.
	 */
	private Drawable chooseDrawable(final Pin pin, final Pin selectedPin) {
		if (pin.isSpecial()) {
			if (pin == selectedPin) {
				return bigPinPressedDrawable;
			} else {
				return bigPinDrawable;
			}
		} else {
			if (pin == selectedPin) {
				return circlePinPressedDrawable;
			} else {
				return circlePinDrawable;
			}
		}
	}

}
