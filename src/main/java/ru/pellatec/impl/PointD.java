/*
 * Mutable point with public double coordinates, printed as "(x, y)".
 */
package ru.pellatec.impl;

/**
 * A mutable point with double coordinates.
 */
public class PointD {

	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copies both values, so changing either point later leaves the other unchanged.
	 */
	public PointD(PointD point) {
		this(point.x, point.y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
