/*
 * Strategy for drawing a list of pins on a canvas and for reporting the screen rectangles they
 * occupy, one Rect per pin, in list order.
 */
package ru.pellatec.view.impl.pins.draw;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.render.MatrixEx;

public interface PinsDrawer {

	Rect[] calculateBoundsFor(List<Pin> pins, MatrixEx matrix);

	Rect[] calculateMinimumBoundsFor(List<Pin> pins, MatrixEx matrix);

	void draw(Canvas canvas, MatrixEx matrix, List<Pin> pins,
			Pin pressedPin);

}
