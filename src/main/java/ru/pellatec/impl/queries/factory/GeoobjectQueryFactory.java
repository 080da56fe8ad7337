/*
 * Creates geoobject lookup queries, either by geometry id or by geoobject id.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.GeoobjectCoercer;

interface GeoobjectQueryFactory {
	GeoobjectCoercer geoobjectByGeometryIdQuery(long geometryId);
	GeoobjectCoercer geoobjectByIdQuery(long id, String primitiveTable);
}
