/*
 * Builds a one-row query for the name of the first or last station on one path of a transport
 * route, ordering that path's stops by orderRate.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.SqlQuery;

public final class TerminalStationsQuery implements SqlQuery {

	private final String sortOrder;
	private final String[] arguments;
	
	/**
	 * Arguments follow placeholder order: the route id binds the first ? and the path id the
	 * second. isFirst sorts ascending, so LIMIT 1 yields the lowest orderRate; false sorts
	 * descending and yields the highest.
	 */
	public TerminalStationsQuery(long routeId, long routePathId, boolean isFirst) {
		arguments = new String[] { String.valueOf(routeId), String.valueOf(routePathId)};
		sortOrder = isFirst ? "ASC" : "DESC";
	}
	
	@Override
	public String sql() {
		return "SELECT " +
					"\t\tstationPlace.name, " +
					"\t\troutes_TransportWay.orderRate " +
				"FROM stationPlace " +
				"INNER JOIN geoobject ON " +
					"\t\tgeoobject.stationPlace_id = stationPlace.id " +
				"INNER JOIN routes_TransportWay " +
					"\t\tON routes_TransportWay.routeStation_id = geoobject.id " +				
				"INNER JOIN routes_TransportRoutePath " +
					"\t\tON routes_TransportRoutePath.id = routes_TransportWay.transportRoutePath_id " +				
				"INNER JOIN TransportRoute " +
					"\t\tON TransportRoute.id = routes_TransportRoutePath.transportRoute_id " +
				"WHERE " +
					"\t\tTransportRoute.id = ? " +
					"\t\tAND routes_TransportRoutePath.id = ? " + 
				"ORDER BY routes_TransportWay.orderRate " + sortOrder + " " +
				"LIMIT 1";
	}

	@Override
	public String[] arguments() {
		return arguments;
	}
}
