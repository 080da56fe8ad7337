/*
 * Draws pins and, where there is room, a label with the pin group's name to the right of each pin.
 * Layout comes from TextualPinsProperties, which is built anew for every bounds query and every
 * draw and decides for each pin whether a label fits and which image to use. For a labelled pin
 * the background is drawn first, then the text, then the pin image, so the pin sits on top of its
 * label. One Paint serves both measuring and drawing, so the widths used for layout match the
 * drawn text.
 */
package ru.pellatec.view.impl.pins.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

import ru.pellatec.R;
import ru.pellatec.system.DrawableToolkit;
import ru.pellatec.system.Scaler;
import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.render.MatrixEx;

public final class TextualPinsDrawer implements PinsDrawer {

	/**
	 * The same limit is passed to getName here and in TextualPinsProperties, so the measured
	 * string and the drawn string match.
	 */
	private final static int MAX_TEXT_LENGTH = 20;
	private final static float TEXT_EXTRA_VERTICAL_OFFSET = 2.2f;
	private final static int TEXT_SIZE = 14;
	/**
	 * Origin used to size the label background in the canvas's translated coordinates.
	 */
	private static final float[] COORDINATES_START = { 0, 0 };
	private final Paint fontPaint = new Paint();
	private final Drawable textBackgroundDrawable;

	public TextualPinsDrawer() {
		fontPaint.setARGB(255, 0, 0, 0);
		fontPaint.setStyle(Paint.Style.FILL);
		fontPaint.setAntiAlias(true);
		fontPaint.setTextAlign(Paint.Align.LEFT);
		// The text size is scaled by the device factor from Scaler.
		fontPaint.setTextSize(TEXT_SIZE * Scaler.getScale());
		textBackgroundDrawable = DrawableToolkit
				.get(R.drawable.pin_text_background);
	}

	@Override
	public Rect[] calculateBoundsFor(final List<Pin> pins, final MatrixEx matrix) {
		return new TextualPinsProperties(pins, null, matrix, fontPaint,
				MAX_TEXT_LENGTH).getPinsBounds();
	}

	@Override
	public Rect[] calculateMinimumBoundsFor(final List<Pin> pins,
			final MatrixEx matrix) {
		return new TextualPinsProperties(pins, null, matrix, fontPaint,
				MAX_TEXT_LENGTH).getMinimumPinsBounds();
	}

	@Override
	public void draw(final Canvas canvas, final MatrixEx matrix,
			final List<Pin> pins, final Pin selectedPin) {
		TextualPinsProperties pinsProperties = new TextualPinsProperties(pins,
				selectedPin, matrix, fontPaint, MAX_TEXT_LENGTH);

		for (int i = 0; i < pins.size(); i++) {
			// The label decision is read before the drawable check; it comes from a layout done
			// over all pins, including those that are not drawn.
			boolean drawWithText = pinsProperties.shouldDrawWithText(i);
			final Pin pin = pins.get(i);
			if (!pin.isDrawable()) {
				continue;
			}

			final Drawable drawable = pinsProperties.getPinDrawable(i);
			if (drawable instanceof BitmapDrawable) {
				if (((BitmapDrawable) drawable).getBitmap().isRecycled()) {
					continue;
				}
			}

			final float[] coords = matrix.map(pin.getX(), pin.getY());
			if (drawWithText) {
				String text = pin.getPinsGroup().getName(MAX_TEXT_LENGTH);
				drawTextBackground(canvas, drawable, coords, text);
				drawText(pin, canvas, drawable, coords, text);
				drawPin(canvas, drawable, coords);
			} else {
				drawPin(canvas, drawable, coords);
			}
		}
	}

	private void drawTextBackground(final Canvas canvas, final Drawable pin,
			final float[] translateCoords, String text) {
		// The background starts at the pin's horizontal centre and at the top of the pin image, so
		// its left part lies under the pin.
		canvas.translate(translateCoords[0],
				TextualPinBoundsCalculator.getTop(pin, translateCoords));

		updateTextBackgroundDrawableBoundsBy(pin, fontPaint.measureText(text));
		textBackgroundDrawable.draw(canvas);
		canvas.setMatrix(null);
	}

	private void updateTextBackgroundDrawableBoundsBy(final Drawable pin,
			float textWidth) {
		// With the origin as the point, the right edge is -w/2 + 1.5w + textWidth; for example, a
		// 40-pixel pin with 60 pixels of text gives -20 + 60 + 60 = 100.
		textBackgroundDrawable.setBounds((int) COORDINATES_START[0],
				(int) COORDINATES_START[1],
				TextualPinBoundsCalculator.getExpandedPinRight(pin,
						COORDINATES_START, textWidth),
				textBackgroundDrawable.getIntrinsicHeight());
	}

	private void drawText(final Pin pin, final Canvas canvas,
			final Drawable drawable, final float[] coords, final String text) {

		// A group holding a single pin gets bold text and a larger group gets italic; the style is
		// set on every call because fontPaint is shared across pins.
		if (pin.getPinsGroup().getPins().size() == 1) {
			fontPaint.setTypeface(Typeface.create(fontPaint.getTypeface(),
					Typeface.BOLD));
		} else {
			fontPaint.setTypeface(Typeface.create(fontPaint.getTypeface(),
					Typeface.ITALIC));
		}

		// The text starts 0.65 of the pin width to the right of the point, past the right half of
		// the pin image.
		float textXStartPosition = coords[0]
				+ (int) (drawable.getIntrinsicWidth() * 0.65);
		// The baseline sits half the background height below the pin's top, plus a small scaled
		// offset that moves the text further down within the band.
		float textYStartPosition = coords[1] - drawable.getIntrinsicHeight()
				+ textBackgroundDrawable.getIntrinsicHeight() / 2
				+ TEXT_EXTRA_VERTICAL_OFFSET * Scaler.getScale();
		canvas.drawText(text, textXStartPosition, textYStartPosition, fontPaint);
	}

	private void drawPin(final Canvas canvas, final Drawable drawable,
			final float[] coords) {
		// Top-left corner of the pin image, anchored by its bottom centre on the mapped point.
		canvas.translate(TextualPinBoundsCalculator.getLeft(drawable, coords),
				TextualPinBoundsCalculator.getTop(drawable, coords));
		drawable.draw(canvas);
		canvas.setMatrix(null);
	}

}
