/*
 * Maps a pin image size to four drawable resource ids: special and ordinary pins, each in a plain
 * and a pressed form. The constructor picks all four at once from the Size, and the getters hand
 * them to the drawer that loads the images.
 */
package ru.pellatec.view.impl.pins.draw;

import android.util.Log;

import ru.pellatec.R;

final class PinImageData {

	private final int pinImageId;
	private final int pinCircleImageId;
	private final int pinPressedImageId;
	/**
	 * Holds the pressed variant of the circle image; for TINY it is the same id as the plain tiny
	 * circle.
	 */
	private final int pinCirclePressedId;

	PinImageData(final PinImageData.Size size) {
		switch (size) {
		case TINY:
			pinImageId = R.drawable.pin_tiny;
			pinCircleImageId = R.drawable.pin_circle_tiny;
			pinPressedImageId = R.drawable.pin_tiny_pressed;
			pinCirclePressedId = R.drawable.pin_circle_tiny;
			break;
		case SMALL:
			pinImageId = R.drawable.pin_small;
			pinCircleImageId = R.drawable.pin_circle_small;
			pinPressedImageId = R.drawable.pin_small_pressed;
			pinCirclePressedId = R.drawable.pin_circle_small_pressed;
			break;
		case MEDIUM:
			pinImageId = R.drawable.pin_medium;
			pinCircleImageId = R.drawable.pin_circle_medium;
			pinPressedImageId = R.drawable.pin_medium_pressed;
			pinCirclePressedId = R.drawable.pin_circle_medium_pressed;
			break;
		case BIG:
			pinImageId = R.drawable.pin_big;
			pinCircleImageId = R.drawable.pin_circle_big;
			pinPressedImageId = R.drawable.pin_big_pressed;
			pinCirclePressedId = R.drawable.pin_circle_big_pressed;
			break;
		// Every path has to assign all four final fields, so the fallback logs the unexpected
		// value and uses tiny images, with the plain tiny pin also serving as the pressed one.
		default:
			Log.e("4geo", getClass().getName()
					+ ": an unknown instance of " + PinImageData.Size.class.getName()
					+ " received!");
			pinImageId = R.drawable.pin_tiny;
			pinCircleImageId = R.drawable.pin_circle_tiny;
			pinPressedImageId = R.drawable.pin_tiny;
			pinCirclePressedId = R.drawable.pin_circle_tiny;
			break;
		}
	}

	int getPinImageId() {
		return pinImageId;
	}

	int getPinCircleImageId() {
		return pinCircleImageId;
	}

	int getPinPressedImageId() {
		return pinPressedImageId;
	}

	int getPinCirclePressedImageId() {
		return pinCirclePressedId;
	}

	/**
	 * Listed from smallest to largest image; DefaultPinsDrawer picks one from the viewport height.
	 */
	enum Size {

		TINY, SMALL, MEDIUM, BIG

	}

}
