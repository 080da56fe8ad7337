/*
 * Builds a query for the one geoobject with a given id, reading geometry id, floor and type
 * straight from the geoobject row with no primitive table. Street name and street type come from
 * left joins, so a geoobject with no street still returns a row, with nulls in those columns.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.GeoobjectCoercer;
import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class GeoobjectWithoutGeometryByGeoobjectIdQuery extends GeoobjectCoercer implements SqlQuery {
	private final String[] arguments;

	/**
	 * Both constructors bind a single argument to the ? in the WHERE clause. This one turns the
	 * long into its decimal text, so 42 becomes "42".
	 */
	public GeoobjectWithoutGeometryByGeoobjectIdQuery(long geoobjectId) {
		this.arguments = new String[] { String.valueOf(geoobjectId) };
	}

	public GeoobjectWithoutGeometryByGeoobjectIdQuery(String geoobjectId) {
		this.arguments = new String[] { geoobjectId };
	}

	@Override
	public String sql() {
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("    geoobject.dtype, ");
		builder.append("    geoobject.geometryid, ");
		builder.append("    geoobject.geoobjecttype_id, ");
		builder.append("    types.name, ");
		builder.append("    geoobject.building_street_id, ");
		builder.append("    geoobject.building_number, ");
		builder.append("    street.name, ");
		builder.append("    streettype.name, ");
		builder.append("    geoobject.floor, ");
		builder.append("    geoobject.postindex, ");
		builder.append("    streettype2.name, ");
		builder.append("    geoobject.name, ");
		builder.append("    geoobject.id ");
		builder.append("from ");
		builder.append("geoobject geoobject ");
		// The type name is resolved from geoobjecttype_id. streettype2 resolves the object's own
		// type_id, separately from the street's type.
		builder.append(I18nHelper.createLeftJoin(I18nEntity.GEOOBJECT_TYPE, "types", "geoobject.geoobjecttype_id"));
		builder.append("left join ");
		builder.append("geoobject street on geoobject.building_street_id = street.id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "streettype", "street.type_id"));
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "streettype2", "geoobject.type_id"));
		builder.append("where ");
		builder.append("    geoobject.id = ? ");
		builder.append("limit 1");
		return builder.toString();
	}

	@Override
	public String[] arguments() {
		return arguments;
	}
}
