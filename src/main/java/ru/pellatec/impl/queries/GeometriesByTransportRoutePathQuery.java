/*
 * Lists the ids of the geometries behind the transport way primitives of one route path.
 */
package ru.pellatec.impl.queries;

public final class GeometriesByTransportRoutePathQuery implements SqlQuery {

    private final String[] arguments;

    public GeometriesByTransportRoutePathQuery(long routePathId) {
        this.arguments = new String[] { String.valueOf(routePathId) };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // Rows come out in ascending orderRate of the transport ways. The inner joins drop any way
        // that lacks a primitive, or a primitive that lacks a geometry row.
        return "SELECT geometries.id " +
               "FROM routes_TransportRoutePath " +
               "INNER JOIN routes_TransportWay ON " +
                  "routes_TransportWay.transportRoutePath_id = routes_TransportRoutePath.id " +
               "INNER JOIN routes_TransportWayPrimitive ON " +
                  "routes_TransportWayPrimitive.id = routes_TransportWay.transportWayPrimitive_id " +
               "INNER JOIN geometries ON " +
                  "geometries.id = routes_TransportWayPrimitive.geometry_id " +
               "WHERE routes_TransportRoutePath.id = ? " +
               "ORDER BY routes_TransportWay.orderRate";
    }
    
}
