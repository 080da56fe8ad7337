/*
 * Lists the route path ids of one transport route and wraps each non-null id in a
 * TransportRoutePath.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.route.TransportRoutePath;

public final class TransportRoutePathQuery implements
		CoerceSupport<TransportRoutePath> {

	private static final int V_ID = 0;

	private final String[] arguments;

	/**
	 * A null routeId becomes the text "null" through String.valueOf.
	 */
	public TransportRoutePathQuery(final Long routeId) {
		arguments = new String[] { String.valueOf(routeId) };
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public TransportRoutePath coerce(final CommonCursor cursor) {
		// Rows with a null id give null rather than an object.
		if (cursor.isNull(V_ID)) {
			return null;
		}

		return new TransportRoutePath(cursor.getLong(V_ID));
	}

	@Override
	public String sql() {
		return "SELECT id FROM routes_TransportRoutePath WHERE transportRoute_id = ?";
	}
}
