/*
 * Lists the transport types that serve a stop geoobject, as StoppingTransport values that pair
 * each type id with the stop id. Only the stop id is stored: arguments builds the bound value from
 * it, and coerce reuses it for every result.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.route.StoppingTransport;

public final class StoppingTransportQuery implements
		CoerceSupport<StoppingTransport> {

	private static final int V_ID = 0;

	private final long stoppingGeoobjectId;

	public StoppingTransportQuery(final long stoppingGeoobjectId) {
		this.stoppingGeoobjectId = stoppingGeoobjectId;
	}

	@Override
	public String[] arguments() {
		// A new array is built on each call rather than stored.
		return new String[] { String.valueOf(stoppingGeoobjectId) };
	}

	@Override
	public StoppingTransport coerce(final CommonCursor cursor) {

		// A null type id in column 0 yields null instead of an object.
		if (cursor.isNull(V_ID)) {
			return null;
		}

		return new StoppingTransport(cursor.getLong(V_ID), stoppingGeoobjectId);
	}

	@Override
	public String sql() {
		// DISTINCT collapses a type that appears on many routes into one row, and rows come back
		// in transportType.sortPriority order.
		return "SELECT DISTINCT transportRoute.transportType_id "
				+ "FROM geoobject station_object "
				+ "INNER JOIN routes_TransportWay "
				+ "\t\tON routes_TransportWay.routeStation_id = station_object.id "
				+ "INNER JOIN routes_TransportRoutePath "
				+ "\t\tON routes_TransportRoutePath.id = routes_TransportWay.transportRoutePath_id "
				+ "INNER JOIN transportRoute "
				+ "\t\tON transportRoute.id = routes_TransportRoutePath.transportRoute_id "
				+ "INNER JOIN transportType "
				+ "\t\tON transportType.id = transportRoute.transportType_id "
				+ "WHERE station_object.id = ? "
				+ "ORDER BY transportType.sortPriority";
	}
}
