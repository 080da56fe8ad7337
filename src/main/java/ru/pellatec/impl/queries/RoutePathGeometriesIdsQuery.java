/*
 * Lists the geometry ids of the way primitives that belong to one transport route, by inner
 * joining route, route paths, ways and primitives. Only arguments and sql are supplied, so the
 * caller reads the rows itself.
 */
package ru.pellatec.impl.queries;

public final class RoutePathGeometriesIdsQuery implements SqlQuery {

    private final String[] arguments;

    /**
     * The value is bound to transport_route.id in the query, so a route id is what selects rows.
     */
    public RoutePathGeometriesIdsQuery(final long transportRoutePathId) {
        arguments = new String[] { String.valueOf(transportRoutePathId) };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // The inner joins drop any route without paths, ways or primitives, so such a route yields
        // no rows. Without DISTINCT, a primitive reached by several ways appears once per way.
        return "SELECT transport_way_primitive.geometry_id "
             + "FROM transportRoute transport_route "
             + "INNER JOIN routes_TransportRoutePath transport_route_path "
             + "\t\tON transport_route_path.transportRoute_id = transport_route.id "
             + "INNER JOIN routes_TransportWay transport_way "
             + "\t\tON transport_way.transportRoutePath_id = transport_route_path.id "
             + "INNER JOIN routes_TransportWayPrimitive transport_way_primitive "
             + "\t\tON transport_way_primitive.id = transport_way.transportWayPrimitive_id "
             + "WHERE transport_route.id = ?";
    }
}
