/*
 * Pairs a Paint with a byte geometry type tag; the tag is -1 until setType is called, and setStyle
 * writes through to the wrapped Paint.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Paint;

final class PaintWithGeometryType{
	
	private final Paint paint;
	private byte geometryType;
	
	
	PaintWithGeometryType(Paint paint) {
		this.paint = paint;
		this.geometryType = -1;
	}
	
	
	void setStyle (Paint.Style style) {
		paint.setStyle(style);
	}
	
	
	Paint getPaint () {
		return paint;
	}
	
	
	byte getType() {
		return geometryType;
	}

	
	void setType(byte geometryType) {
		this.geometryType = geometryType;
	}
}
