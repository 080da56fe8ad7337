/*
 * Draws a compass arrow bitmap in the bottom-left corner of the canvas, rotated to the current
 * north angle, whenever Configuration.showCompass allows it.
 */
package ru.pellatec.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import ru.pellatec.R;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.TopRender;
import ru.pellatec.view.impl.render.ViewTransformation;

/**
 * Provides compass arrow for render
 */

public class CompassArrowRender extends TopRender {
	private final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap compassBitmap;

	/**
	 * Decodes the bitmap lazily. If RenderControl has no resources yet it returns null without
	 * caching anything, so a later call tries again. Synchronized so that two callers do not
	 * decode it twice.
	 */
	public synchronized Bitmap getCompassBitmap() {
		if (compassBitmap == null) {
			Resources res = RenderControl.getResources();
			if (res == null) return null;
			compassBitmap = BitmapFactory.decodeResource(res, R.drawable.compass_arrow);
		}
		return compassBitmap;
	}

	@Override
	public void render(Canvas canvas, MatrixEx transform) {
		if (! Configuration.showCompass()) return;
		
		Bitmap compass = getCompassBitmap();
		if (compass == null) return;

		int Ox = compass.getWidth()/2;
		int Oy = compass.getHeight()/2;

		int pos_y = canvas.getHeight() - compass.getHeight();
		
		// Moves to the bottom edge, then rotates about the bitmap's centre by translating to it,
		// rotating and translating back, so the arrow spins in place.
		canvas.translate(0, pos_y);
		canvas.translate(Ox, Oy);
		canvas.rotate(ViewTransformation.northAngle());
		canvas.translate(-Ox, -Oy);
		if(!compass.isRecycled()) canvas.drawBitmap(compass, 0, 0, filterPaint);
		canvas.translate(0, -pos_y);
		// Resets the canvas to the identity matrix, discarding any transform the caller had set.
		canvas.setMatrix(null);
	}

}
