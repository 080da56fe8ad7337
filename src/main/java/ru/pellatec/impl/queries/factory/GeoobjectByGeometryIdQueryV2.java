/*
 * Builds a query for one geoobject found through a primitive table whose geometry_id must equal
 * the bound value. The primitive is tied to the geoobject by a shared infrastructure_id. The
 * caller chooses the table, and its name is inserted as text, since a placeholder cannot name a
 * table. It selects the same thirteen columns as the other geoobject queries in this package, but
 * takes the type name from the primitive's type.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.GeoobjectCoercer;
import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

class GeoobjectByGeometryIdQueryV2 extends GeoobjectCoercer implements SqlQuery {
	private final String[] arguments;
	private final String primitiveTable;

	GeoobjectByGeometryIdQueryV2(long geometryId, String primitiveTable) {
		this.arguments = new String[] { String.valueOf(geometryId) };
		this.primitiveTable = primitiveTable;
	}

	/**
	 * Only buildingprimitive has its floor column read. For any other table the constant 0 fills
	 * that position, so the later columns keep their indices. The caller appends the comma that
	 * follows.
	 */
	private String getFloorString(String table) {
		if (table.equals("buildingprimitive")) {
			return "primitive.floor";
		}
		return "0";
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
		builder.append("   street.name, ");
		builder.append("    streettype.name, ");
		builder.append(getFloorString(primitiveTable));
		builder.append(", ");
		builder.append("    geoobject.postindex, ");
		builder.append("    streettype2.name, ");
		builder.append("    geoobject.name, ");
		builder.append("   geoobject.id ");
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
		builder.append("    primitive.geometry_id = ? ");
		builder.append("limit 1");
		return builder.toString();
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

}
