/*
 * Mutable pair of end points; their order matters because the angle helper takes the direction
 * from the first to the second. The no-argument form gives a zero-length segment at the origin.
 */
package ru.pellatec.impl;

public class LineSegment {

	private PointD firstPoint;
	private PointD secondPoint;

	public LineSegment(PointD firstPoint, PointD secondPoint) {
		this.firstPoint = firstPoint;
		this.secondPoint = secondPoint;
	}

	public LineSegment() {
		this(new PointD(0, 0), new PointD(0, 0));
	}

	public PointD getFirstPoint() {
		return firstPoint;
	}

	public void setFirstPoint(PointD firstPoint) {
		this.firstPoint = firstPoint;
	}

	public PointD getSecondPoint() {
		return secondPoint;
	}

	public void setSecondPoint(PointD secondPoint) {
		this.secondPoint = secondPoint;
	}

}
