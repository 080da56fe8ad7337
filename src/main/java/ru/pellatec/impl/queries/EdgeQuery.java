/*
 * Finds transport graph edges for route stations whose geometry boxes overlap a rectangle. It
 * probes the integer R-tree and follows station primitive to geoobject, way primitive, way and
 * edge info. nodeColumn names the way primitive column that links to the station, so one query
 * shape serves either link column.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.publicroute.Edge;

public class EdgeQuery implements CoerceSupport<Edge> {

    /**
     * Column positions of source_id and target_id in the result row.
     */
    public static final int V_SOURCE_NODE = 0;
    public static final int V_TARGET_NODE = 1;

    private final String[] arguments;
    private final String nodeColumn;

    /**
     * The int casts truncate toward zero, so 10.9 becomes 10 and -10.9 becomes -10.
     */
    public EdgeQuery(double x1, double x2, double y1, double y2, String nodeColumn) {
        this((int)x1, (int)x2, (int)y1, (int)y2, nodeColumn);
    }

    public EdgeQuery(int x1, int x2, int y1, int y2,String nodeColumn) {
        // The array order x1, x2, y1, y2 matches ?1 to ?4 in sql(): ?1 and ?3 are the lower
        // bounds, and ?2 and ?4 are the upper bounds.
        this.arguments = new String[]{String.valueOf(x1), String.valueOf(x2), String.valueOf(y1),
                String.valueOf(y2)};
        this.nodeColumn = nodeColumn;
    }

    @Override
    public String sql() {
        // A box is kept unless it lies wholly left, right, below or above the range, so boxes
        // touching the border count. The IS NOT NULL checks keep only rows where the left-join
        // chain reached an edge and a station place.
        return "SELECT edgeinfo.source_id, edgeinfo.target_id, rtree.minX, rtree.minY, " +
                "routeStation.stationplace_id " +
                "  FROM geometries_rtree_i32 rtree LEFT JOIN " +
                "  routes_RouteStationPrimitive primitive ON rtree.id = primitive.geometry_id LEFT JOIN " +
                "  geoobject routeStation ON primitive.infrastructure_id = routeStation.infrastructure_id LEFT JOIN " +
                "  routes_TransportWayPrimitive wayprimitive ON routeStation.id = wayprimitive."+ nodeColumn +" LEFT JOIN " +
                "  routes_TransportWay way ON wayprimitive.id = way.transportwayprimitive_id LEFT JOIN " +
                "  routes_edgeinfo edgeinfo on edgeinfo.transport_way_id = way.id " +
                "WHERE " +
                "  not(rtree.maxX < CAST(?1 as integer) or " +
                "rtree.minX > CAST(?2 as integer) or " +
                "rtree.maxY < CAST(?3 as integer) or " +
                "rtree.minY > CAST(?4 as integer)) AND " +
                "  edgeinfo.source_id IS NOT NULL AND edgeinfo.target_id IS NOT NULL AND " +
                "routeStation.stationplace_id IS NOT NULL;";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public Edge coerce(CommonCursor commonCursor) {
        // Columns map in SELECT order: source id, target id, R-tree minX, minY, then station place
        // id.
        return new Edge(commonCursor.getLong(0), commonCursor.getLong(1),
                commonCursor.getLong(2), commonCursor.getLong(3), commonCursor.getLong(4));
    }

}
