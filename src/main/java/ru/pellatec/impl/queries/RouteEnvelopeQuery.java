/*
 * Computes the bounding rectangle of a transport route. It joins the route to its paths, ways and
 * way primitives, then to the R-tree entries of their geometries, and takes the minimum and
 * maximum corners. RectCoerceSupport turns the resulting aggregate row into a Rect.
 */
package ru.pellatec.impl.queries;

public final class RouteEnvelopeQuery extends RectCoerceSupport {
    private final String[] arguments;

    public RouteEnvelopeQuery(final long routeId) {
        arguments = new String[]{String.valueOf(routeId)};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // The SQL takes the min of minX and minY and the max of maxX and maxY across all joined
        // entries, so the four columns match RectCoerceSupport's order. The tab characters only
        // act as whitespace.
        return "SELECT min(geometries_rtree_i32.minX), min(geometries_rtree_i32.minY), "
                + "max(geometries_rtree_i32.maxX), max(geometries_rtree_i32.maxY) FROM transportRoute "
                + "transport_route INNER JOIN routes_TransportRoutePath transport_route_path \t\t"
                + "ON transport_route_path.transportRoute_id = transport_route.id INNER JOIN "
                + "routes_TransportWay transport_way \t\tON transport_way.transportRoutePath_id = "
                + "transport_route_path.id INNER JOIN routes_TransportWayPrimitive transport_way_primitive "
                + "\t\tON transport_way_primitive.id = transport_way.transportWayPrimitive_id INNER JOIN "
                + "geometries_rtree_i32 ON geometries_rtree_i32.id = transport_way_primitive.geometry_id "
                + "WHERE transport_route.id = ?";
    }
}
