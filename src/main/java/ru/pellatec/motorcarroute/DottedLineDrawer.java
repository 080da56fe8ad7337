/*
 * Draws a line as a row of filled circles from one point to another, evenly spaced along it.
 */
package ru.pellatec.motorcarroute;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import ru.pellatec.view.impl.render.MatrixEx;

public class DottedLineDrawer {
	
	public static void drawDottedLine(PointF from, PointF to, float radius, float spaceBetweenDots, Canvas canvas, Paint circleGapPaint, MatrixEx matrix) {
		// always draw from the left point to the right one
		if (from.x > to.x) {
			PointF t = to;
			to = from;
			from = t;
		}
		
		double l = getLength(from, to);
		double a = Math.asin((to.y - from.y) / l);
		// Dots go at distances 0, spacing, twice the spacing and so on, up to the length. For
		// (0,0) to (3,4) with spacing 2, l is 5, cos a is 0.6 and sin a is 0.8, so dots land at
		// (0,0), (1.2,1.6) and (2.4,3.2).
		for(double h = 0; h <= l; h = h + spaceBetweenDots) {
			canvas.drawCircle(from.x + Math.abs((float)(Math.cos(a) * h)), from.y + (float)(Math.sin(a) * h), radius, circleGapPaint);
		}
	}
	
	private static double getLength(PointF p1, PointF p2) {
		return Math.pow(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2), 0.5); 
	}
	
}
