/*
 * Finds label positions for a geoobject through every primitive that shares its infrastructure_id
 * in the building, road, area, line and marker tables. The x and y of each linked geometry become
 * a PointF.
 */
package ru.pellatec.impl.queries;

import android.graphics.PointF;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public class GeometryLabelPositionByGeoobjectId implements CoerceSupport<PointF> {

	/**
	 * Only these two columns are read; the o.id column selected in sql() is not used by coerce.
	 */
	private static final int V_X_LABEL_POSITION = 0;
	private static final int V_Y_LABEL_POSITION = 1;

	private String[] args;

	public GeometryLabelPositionByGeoobjectId(long id) {
		this.args = new String[] { String.valueOf(id) };
	}

	@Override
	public String[] arguments() {
		return args;
	}

	@Override
	public PointF coerce(CommonCursor cursor) {
		// Each call builds a new PointF from the current cursor row, so a geoobject with several
		// distinct label points produces several rows for the caller.
		PointF result = new PointF();
		result.x = cursor.getFloat(V_X_LABEL_POSITION);
		result.y = cursor.getFloat(V_Y_LABEL_POSITION);
		return result;
	}

	@Override
	public String sql() {
        // All five branches repeat the same join and use ?1. UNION removes duplicate (x, y, id)
        // rows, so two primitives sharing one label point yield a single row.
        return "SELECT g.x, g.y, o.id FROM BuildingPrimitive p " +
                "JOIN GeoObject o ON p.infrastructure_id = o.infrastructure_id " +
                "  JOIN Geometries g ON p.geometry_id = g.id " +
                "WHERE o.id = ?1 " +
                "UNION " +
                "SELECT g.x, g.y, o.id FROM RoadPrimitive p " +
                "JOIN GeoObject o ON p.infrastructure_id = o.infrastructure_id " +
                "  JOIN Geometries g ON p.geometry_id = g.id " +
                "WHERE o.id = ?1 " +
                "UNION " +
                "SELECT g.x, g.y, o.id FROM AreaPrimitive p " +
                "JOIN GeoObject o ON p.infrastructure_id = o.infrastructure_id " +
                "  JOIN Geometries g ON p.geometry_id = g.id " +
                "WHERE o.id = ?1 " +
                "UNION " +
                "SELECT g.x, g.y, o.id FROM LinePrimitive p " +
                "JOIN GeoObject o ON p.infrastructure_id = o.infrastructure_id " +
                "  JOIN Geometries g ON p.geometry_id = g.id " +
                "WHERE o.id = ?1 " +
                "UNION " +
                "SELECT g.x, g.y, o.id FROM MarkerPrimitive p " +
                "JOIN GeoObject o ON p.infrastructure_id = o.infrastructure_id " +
                "  JOIN Geometries g ON p.geometry_id = g.id " +
                "WHERE o.id = ?1 ";
	}

}
