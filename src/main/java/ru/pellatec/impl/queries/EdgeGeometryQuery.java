/*
 * Fetches the drawn geometry of one public transport edge, together with the station place ids and
 * station ids at both ends. It follows edge info to transport way, to way primitive, to
 * geometries.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.publicroute.EdgeGeometry;

public class EdgeGeometryQuery implements CoerceSupport<EdgeGeometry> {

	private final String[] arguments;

	public EdgeGeometryQuery(long edgeId) {
		this.arguments = new String[] { String.valueOf(edgeId) };
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public EdgeGeometry coerce(CommonCursor commonCursor) {
		// Constructor arguments follow the SELECT order: geometry blob, from and to station place
		// ids, then from and to station ids.
		return new EdgeGeometry(commonCursor.getBlob(0), commonCursor.getLong(1),
				commonCursor.getLong(2), commonCursor.getLong(3),
				commonCursor.getLong(4));
	}

	@Override
	public String sql() {
		// The station lookups are left joins, so an edge whose primitive lacks a from or to
		// station still returns its geometry row, with those station columns null.
		return "select " +
              "  geom.geometry, fromstation.stationplace_id, tostation.stationplace_id, " +
			  "  fromstation.id, tostation.id from " +
			  "  routes_edgeinfo edge inner join " +
			  "  routes_TransportWay way on way.id = edge.transport_way_id inner join " +
			  "  routes_TransportWayPrimitive primitive on primitive.id = way.transportWayPrimitive_id inner join " +
			  "  geometries geom on geom.id = primitive.geometry_id left join " +
			  "   geoobject fromstation on fromstation.id = primitive.fromstation left join " +
			  "   geoobject tostation on tostation.id = primitive.tostation " +
			  "where " +
			  "  edge.id = ?;";
	}

}
