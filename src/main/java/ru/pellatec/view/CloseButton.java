/*
 * Custom view that draws a cross centred in its bounds with a blue antialiased stroke. Each of the
 * three constructors runs init, so the paints exist before the first onDraw.
 */
package ru.pellatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class CloseButton extends View {

	public CloseButton(Context context) {
		super(context);
		init();
	}

	private float strokeWidth = 3.0f;
	private Paint strokePaint;
	private Paint fillPaint;
	
	private void init() {
		strokePaint = new Paint();
		strokePaint.setColor(Color.parseColor("#0084d2"));
	    strokePaint.setStyle(Paint.Style.STROKE);
	    strokePaint.setAntiAlias(true);
	    strokePaint.setStrokeWidth(strokeWidth);

		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
	    fillPaint.setStyle(Paint.Style.FILL);
	}
	
	public CloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CloseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();

		// Integer division happens before the PointF is built, so an odd width of 31 gives a
		// centre x of 15, not 15.5.
		PointF center = new PointF(w/2, h/2);
		// The radius is half the width, minus half the stroke rounded down, minus one pixel, and
		// the cross arms reach a third of it. For a 30-pixel-wide view that is 15 - 1 - 1 = 13, so
		// each arm extends about 4.33 pixels from the centre.
		float radius = (float)w/2.f-(float)Math.floor(strokeWidth/2.f)-1.f;
		float crossRadius = 3.f;
		
		float xradius = radius/crossRadius;
		canvas.drawLine(center.x-xradius, center.y-xradius, 
						center.x+xradius, center.y+xradius,
				strokePaint);

		canvas.drawLine(center.x+xradius, center.y-xradius, 
						center.x-xradius, center.y+xradius,
				strokePaint);
	}
}
