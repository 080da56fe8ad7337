/*
 * Builds a query for the geoobject with a given id. It joins a caller-named primitive table on
 * infrastructure_id to get the geometry id, the type and, for building primitives, the floor. Its
 * thirteen selected columns match the geometry-id variant column for column. The limit of 1 keeps
 * at most one row when several primitives share the infrastructure id.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.GeoobjectCoercer;
import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class GeoobjectByIdQueryV2 extends GeoobjectCoercer implements SqlQuery {
	private final String[] arguments;
	private final String primitiveTable;

	GeoobjectByIdQueryV2(String id, String primitiveTable) {
		this.arguments = new String[]{id};
		this.primitiveTable = primitiveTable;
	}

	@Override
	public String sql() {
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("    geoobject.dtype, ");
		builder.append("    primitive.geometry_id, ");
		builder.append("    geoobject.geoobjecttype_id, ");
		builder.append("    types.name, ");
		builder.append("    geoobject.building_street_id, ");
		builder.append("    geoobject.building_number, ");
		builder.append("    street.name, ");
		builder.append("    streettype.name, ");
		// This fragment brings its own trailing comma, because the next append begins directly
		// with postindex.
		builder.append(getFloorString(primitiveTable));
		builder.append("    geoobject.postindex, ");
		builder.append("    streettype2.name, ");
		builder.append("    geoobject.name, ");
		builder.append("    geoobject.id ");
		builder.append("from ");
		builder.append("geoobject geoobject inner join ");
		builder.append(primitiveTable);
		builder.append(" primitive ");
		builder.append("    on primitive.infrastructure_id = geoobject.infrastructure_id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.PRIMITIVE_TYPE, "types", "primitive.type_id"));
		builder.append("left join ");
		builder.append("geoobject street on geoobject.building_street_id = street.id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "streettype", "street.type_id"));
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "streettype2", "geoobject.type_id"));
		builder.append("where ");
		builder.append("    geoobject.id = ? ");
		builder.append("limit 1");
		return builder.toString();
	}

	/**
	 * For buildingprimitive the floor comes from the primitive row. For any other table, including
	 * null, the constant 0 aliased as floor keeps all thirteen column positions intact.
	 */
	private String getFloorString(String table) {
		if ("buildingprimitive".equals(table)) {
			return "primitive.floor, ";
		}
		return "0 as floor, ";
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

}
