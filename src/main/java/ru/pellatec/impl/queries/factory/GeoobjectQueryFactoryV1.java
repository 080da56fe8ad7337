/*
 * Builds geoobject queries that read geometry id and floor directly from geoobject rows,
 * converting the long ids to decimal strings for binding.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.GeoobjectCoercer;

class GeoobjectQueryFactoryV1 implements GeoobjectQueryFactory {

	@Override
	public GeoobjectCoercer geoobjectByGeometryIdQuery(long geometryId) {
		return new GeoobjectByGeometryIdQueryV1(Long.toString(geometryId));
	}

	@Override
	public GeoobjectCoercer geoobjectByIdQuery(long id, String primitiveTable) {
		return new GeoobjectWithoutGeometryByGeoobjectIdQuery(Long.toString(id));
	}

}
