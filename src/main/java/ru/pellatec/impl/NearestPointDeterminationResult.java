package ru.pellatec.impl;

/**
 * Хранит ближайшую к заданной точке точку полилинии и индекс ее сегмента.
 */
public class NearestPointDeterminationResult {

	/**
	 * Ближайшая к заданной точке точка на сегменте полилинии.
	 */
	private PointD nearestPoint;

	/**
	 * Index of the polyline segment holding the nearest point, or -1 when none was found.
	 */
	private int nearestSegmentIndex;

	public NearestPointDeterminationResult(PointD nearestPoint, int nearestSegmentIndex) {
		this.nearestPoint = nearestPoint;
		this.nearestSegmentIndex = nearestSegmentIndex;
	}

	public NearestPointDeterminationResult() {
		this(new PointD(), -1);
	}

	public PointD getNearestPoint() {
		return nearestPoint;
	}

	public void setNearestPoint(PointD nearestPoint) {
		this.nearestPoint = nearestPoint;
	}

	public int getNearestSegmentIndex() {
		return nearestSegmentIndex;
	}

	public void setNearestSegmentIndex(int nearestSegmentIndex) {
		this.nearestSegmentIndex = nearestSegmentIndex;
	}

}
