/*
 * Looks up the route number of one transport route: the id becomes the single bound argument, sql
 * selects routeNumber from transportRoute, and coerce reads it as a string from column 0.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public final class RouteNameQuery implements SqlQuery, CoerceSupport<String> {

    private final String[] arguments;

    public RouteNameQuery(final long transportRouteId) {
        arguments = new String[] { String.valueOf(transportRouteId) };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String coerce(final CommonCursor cursor) {
        return cursor.getString(0);
    }

    @Override
    public String sql() {
        return "SELECT route.routeNumber "
             + "FROM transportRoute route "
             + " WHERE route.id = ?";
    }
}
