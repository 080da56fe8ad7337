/*
 * Finds routes that have a way primitive running directly from one station to another. Each match
 * is returned as a route id paired with its transport type id. The two station ids become the
 * arguments. sql joins primitives through ways and route paths up to the route, and coerce turns
 * each row into a RouteIdAndTransportTypeId.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.publicroute.RouteIdAndTransportTypeId;

public class RoutesBetweenStationsQuery implements CoerceSupport<RouteIdAndTransportTypeId> {

    private final String[] arguments;

    /**
     * Order matters: the first value binds to ?1 (fromStation) and the second to ?2 (toStation).
     */
    public RoutesBetweenStationsQuery(final long sourceStationId, final long targetStationId) {
        this.arguments = new String[] { String.valueOf(sourceStationId), String.valueOf(targetStationId) };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public RouteIdAndTransportTypeId coerce(final CommonCursor cursor) {

        return new RouteIdAndTransportTypeId(cursor.getLong(0), cursor.getLong(1));
    }

    @Override
    public String sql() {

        // The join on geometries keeps only primitives whose geometry row exists. Without
        // DISTINCT, a route reached through several matching ways is returned more than once.
        return "select " +
                "  route.id, route.transporttype_id " +
                "from " +
                "  routes_TransportWayPrimitive p " +
                "inner join " +
                "  geometries g on g.id = p.geometry_id " +
                "inner join " +
                "  routes_TransportWay way on way.transportWayPrimitive_id = p.id " +
                "inner join " +
                "  routes_TransportRoutePath rpath on rpath.id = way.transportRoutePath_id " +
                "inner join " +
                "  TransportRoute route on route.id = rpath.transportRoute_id " +
                "where " +
                "  p.fromStation = ?1 and " +
                "  p.toStation = ?2;";
    }
}
