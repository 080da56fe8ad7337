/*
 * Finds the distinct routes of one transport type that stop at a given station geoobject. The
 * station and type ids are bound in that order. The type name given at construction is attached to
 * every TransportRoute that coerce builds.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.route.TransportRoute;

public final class TransportRouteQuery implements CoerceSupport<TransportRoute> {

	private final int V_ID = 0;

	private final String[] arguments;

	private final String transportTypeName;

	public TransportRouteQuery(final long stationId, final long transportTypeId,
							   final String transportTypeName) {
		// The order matches the placeholders: station id first, then transport type id.
		arguments = new String[] { String.valueOf(stationId),
				String.valueOf(transportTypeId) };

		this.transportTypeName = transportTypeName;
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public TransportRoute coerce(final CommonCursor cursor) {
		// A null route id in column 0 gives null instead of an object.
		if (cursor.isNull(V_ID)) {
			return null;
		}

		return new TransportRoute(cursor.getLong(V_ID), transportTypeName);
	}

	@Override
	public String sql() {
		// DISTINCT keeps one row per route even when several paths or ways pass the station.
		return "SELECT DISTINCT transportRoute.id "
				+ "FROM transportRoute "
				+ "INNER JOIN routes_TransportRoutePath "
				+ "\t\tON routes_TransportRoutePath.transportRoute_id = transportRoute.id "
				+ "INNER JOIN routes_TransportWay "
				+ "\t\tON routes_TransportWay.transportRoutePath_id = routes_TransportRoutePath.id "
				+ "INNER JOIN geoobject route_station "
				+ "\t\tON route_station.id = routes_TransportWay.routeStation_id "
				+ "WHERE route_station.id = ? AND transportRoute.transportType_id = ?";
	}
}
