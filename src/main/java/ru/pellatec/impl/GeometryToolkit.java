/*
 * Plane geometry on PointD values: nearest point on a segment, Euclidean distance, nearest point
 * on a polyline, the turn angle between two segments, and Douglas–Peucker simplification. The
 * polyline search and the simplification call the segment routine for each segment or interior
 * point, so both share its rule of snapping to the nearer end point when the projection falls
 * outside the segment.
 */
package ru.pellatec.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

public class GeometryToolkit {

	/**
	 * Определяет ближайшую точку отрезка к проекции
	 */
	public static PointD determineNearestPointOnSegment(PointD firstSegmentPoint, PointD secondSegmentPoint,
			PointD point) {
		// a, b, c define the line a*x + b*y + c = 0 through both points; for (0,0)-(2,0) they are
		// 0, 2, 0, and the perpendicular foot from (1,3) works out to (1,0).
		double a = firstSegmentPoint.y - secondSegmentPoint.y;
		double b = secondSegmentPoint.x - firstSegmentPoint.x;
		double c = firstSegmentPoint.x * secondSegmentPoint.y - secondSegmentPoint.x * firstSegmentPoint.y;

		double projectionPointX = ((point.x * b - point.y * a) * b - a * c)
				/ (Math.pow(a, 2.0) + Math.pow(b, 2.0));
		double projectionPointY = ((-b * point.x + point.y * a) * a - c * b)
				/ (Math.pow(a, 2.0) + Math.pow(b, 2.0));
		PointD projectionPoint = new PointD(projectionPointX, projectionPointY);

		// Where the projection falls along the segment: 0 at the first point, 1 at the second.
		double position = ((point.x - firstSegmentPoint.x) * b - (point.y - firstSegmentPoint.y) * a)
				/ (Math.pow(a, 2.0) + Math.pow(b, 2.0));
		// For (1,3) the position is 2/4 = 0.5, inside, so the foot is returned; for (3,1) it is
		// 1.5, and the lengths √10 and √2 pick (2,0). When both segment points coincide every
		// value is NaN, no comparison holds, and the second point is returned.
		if (position > 0 && position < 1) {
			return projectionPoint;
		} else {
			double length1 = calculateSegmentLength(firstSegmentPoint, point);
			double length2 = calculateSegmentLength(secondSegmentPoint, point);
			if (length1 < length2) {
				return firstSegmentPoint;
			} else {
				return secondSegmentPoint;
			}
		}
	}

	public static double calculateSegmentLength(PointD point1, PointD point2) {
		return Math.pow(Math.pow(point2.x - point1.x, 2.0) + Math.pow(point2.y - point1.y, 2.0), 0.5);
	}

	/**
	 * Определяет ближайшую проекцию точки на полилинию
	 *
	 * @param polyline
	 *            полилиния
	 * @param point
	 *            координаты точки
	 */
	public static NearestPointDeterminationResult determineNearestPointOnPolyline(List<PointD> polyline, PointD point) {
		// With fewer than two points no segment is visited, and the query point comes back with
		// index -1.
		NearestPointDeterminationResult result = new NearestPointDeterminationResult(new PointD(point), -1);
		double minDistance = Double.MAX_VALUE;
		for (int i = 0; i < polyline.size() - 1; i++) {
			PointD firstSegmentPoint = polyline.get(i);
			PointD secondSegmentPoint = polyline.get(i + 1);
			PointD nearestPoint = determineNearestPointOnSegment(firstSegmentPoint, secondSegmentPoint, point);
			double distanceToPoint = calculateSegmentLength(nearestPoint, point);
			// Using <= lets a later segment at the same distance replace an earlier one, so a
			// point nearest a shared vertex reports the higher index.
			if (distanceToPoint <= minDistance) {
				result.setNearestPoint(nearestPoint);
				result.setNearestSegmentIndex(i);
				minDistance = distanceToPoint;
			}
		}
		return result;
	}

	public static double determineAngle(LineSegment firstLineSegment, LineSegment secondLineSegment) {
		double v1x = firstLineSegment.getSecondPoint().x - firstLineSegment.getFirstPoint().x;
		double v1y = firstLineSegment.getSecondPoint().y - firstLineSegment.getFirstPoint().y;
		double v2x = secondLineSegment.getSecondPoint().x - secondLineSegment.getFirstPoint().x;
		double v2y = secondLineSegment.getSecondPoint().y - secondLineSegment.getFirstPoint().y;
		Vector3D rot = Vector3D.crossProduct(new Vector3D(new double[] { v1x, v1y, 0 }), new Vector3D(new double[] { v2x, v2y, 0 }));
		// A negative z means the second direction turns clockwise from the first, so the result is
		// 2π minus the unsigned angle, a counter-clockwise measure in [0, 2π): (1,0) then (0,-1)
		// yields 3π/2.
		if (rot.getZ() < 0.0) {
			return 2 * Math.PI - Vector3D.angle(new Vector3D(new double[] { v1x, v1y, 0 }), new Vector3D(new double[] { v2x, v2y, 0 }) );
		} else {
			// Vector3D.angle throws for a zero-length vector; a negative z requires both vectors
			// to be non-zero, so only this branch can meet one, and it then returns 0.
			try {
				return Vector3D.angle(new Vector3D(new double[] { v1x, v1y, 0 }), new Vector3D(new double[] { v2x, v2y, 0 }) );
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Обобщает полилинию методом Дугласа-Пекера
	 */
	public static List<PointD> simplifyPolyline(List<PointD> polyline, int startPointIndex, int endPointIndex, double epsilon) {
		PointD startPoint = new PointD(polyline.get(startPointIndex));
		PointD endPoint = new PointD(polyline.get(endPointIndex));
		int farthestPointIndex = 0;
		double maxDistance = 0;
		for (int pointIndex = startPointIndex + 1; pointIndex < endPointIndex; pointIndex++) {
			PointD point = polyline.get(pointIndex);
			PointD nearestPoint = determineNearestPointOnSegment(startPoint, endPoint, point);
			double distance = calculateSegmentLength(point, nearestPoint);
			if (distance > maxDistance) {
				farthestPointIndex = pointIndex;
				maxDistance = distance;
			}
		}

		List<PointD> simplifiedFirstPart = new ArrayList<PointD>();
		List<PointD> simplifiedSecondPart = new ArrayList<PointD>();

		List<PointD> simplifiedPolyline = new ArrayList<PointD>();
		// With epsilon 0 or below, a split happens only when an interior point lies strictly
		// farther than 0.
		if (maxDistance >= epsilon && farthestPointIndex > startPointIndex) {
			// сложим упрощенные участки, выкинув общую точку
			simplifiedFirstPart = simplifyPolyline(polyline, startPointIndex, farthestPointIndex, epsilon);
			simplifiedSecondPart = simplifyPolyline(polyline, farthestPointIndex, endPointIndex, epsilon);
			// Each recursive result starts and ends with its range's end points, so the first
			// part's last entry repeats the farthest point that opens the second part.
			simplifiedFirstPart.remove(simplifiedFirstPart.size() - 1);
			simplifiedPolyline.addAll(simplifiedFirstPart);
			simplifiedPolyline.addAll(simplifiedSecondPart);
		} else {
			// Reached when no interior point is at least epsilon away: for (0,0),(1,1),(2,0) the
			// middle point is 1 away, so epsilon 2 keeps only the ends, while epsilon 0.5 splits
			// there and keeps all three.
			simplifiedPolyline.add(startPoint);
			simplifiedPolyline.add(endPoint);
		}

		return simplifiedPolyline;
	}

}
