/*
 * Builds geoobject queries that go through primitive tables. For a geometry-id lookup it first
 * asks the database which primitive table holds that geometry id.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.GeoobjectCoercer;
import ru.pellatec.impl.queries.PrimitiveTableByGeometryIdQuery;

public class GeoobjectQueryFactoryV2 implements GeoobjectQueryFactory {
	private static final String DEFAULT_PRIMITIVE = "buildingprimitive";

	@Override
	public GeoobjectCoercer geoobjectByGeometryIdQuery(long geometryId) {
		PrimitiveTableByGeometryIdQuery byGeometryIdEntityRequestQuery = new PrimitiveTableByGeometryIdQuery(geometryId);
		String result = DatabaseHelper.executeOne(byGeometryIdEntityRequestQuery, String.class);
		// If no table is found for the geometry id, buildingprimitive is assumed, so the query
		// joins that table and reads its floor.
		if (result == null){
			result = DEFAULT_PRIMITIVE;
		}
		return new GeoobjectByGeometryIdQueryV2(geometryId, result);
	}

	@Override
	public GeoobjectCoercer geoobjectByIdQuery(long id, String primitiveTable) {
		return new GeoobjectByIdQueryV2(Long.toString(id), primitiveTable);
	}

}
