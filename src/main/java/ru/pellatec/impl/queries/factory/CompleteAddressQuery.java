/*
 * Builds an autocomplete query that full-text matches a prefix against an address index table and
 * turns each hit into a FoundItem holding the address id and a display string. The caller runs
 * sql() with arguments(), then passes each row to coerce(). The three entries of arguments() bind
 * the numbered placeholders: ?1 is the prefix, ?2 the row limit and ?3 the separator title.
 * Street, street type, town and town type are all left-joined, so an address missing any of them
 * still matches and simply has nulls in those columns.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.system.GeoobjectToolKit;

public class CompleteAddressQuery implements CoerceSupport<FoundItem> {
	private final String[] arguments;
	private final String ftiTableName;
	/**
	 * Column positions in the SELECT list, which must follow the order in sql(); for example
	 * building_number is the fourth selected column, so its index is 3.
	 */
	private static final int V_ID = 0;
	private static final int V_STREET_TYPE = 1;
	private static final int V_STEET_NAME = 2;
	private static final int V_BUILDING_NUMBER = 3;
	private static final int V_TOWN_TYPE = 4;
	private static final int V_TOWN_NAME = 5;

	CompleteAddressQuery(String prefix, int resultLimit) {
		this(prefix, resultLimit, "address_fti", "");
	}

	CompleteAddressQuery(String prefix, int resultLimit, String ftiTableName, String separatorTitle) {
		// Order matters here: index 0 binds ?1, index 1 binds ?2 and index 2 binds ?3. The limit
		// is bound as text, so 20 becomes "20".
		this.arguments = new String[] { prefix, String.valueOf(resultLimit), separatorTitle };
		this.ftiTableName = ftiTableName;
	}

	@Override
	public String sql() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		builder.append("    address.id, streettype.name, street.name, address.building_number, ");
		builder.append("towntype.name, town.name ");
		builder.append("FROM ");
		builder.append("    geoobject address INNER JOIN ");
		builder.append(ftiTableName);
		builder.append(" i ON address.id = i.docid ");
		builder.append("LEFT JOIN ");
		builder.append("    geoobject street ON street.id = address.building_street_id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "streettype", "street.type_id"));
		builder.append("LEFT JOIN ");
		builder.append("    geoobject town ON street.street_town_id = town.id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.TOWN_TYPE, "towntype", "town.town_type_id"));
		builder.append("WHERE ");
		builder.append("    i.content MATCH transliterate(?1, ?3) ");
		builder.append("ORDER BY ");
		builder.append("    streettype.name, street.name, address.building_number ");
		builder.append("LIMIT ?2");
		return builder.toString();
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public FoundItem coerce(CommonCursor cursor) {
		long id = cursor.getLong(V_ID);
		String address = GeoobjectToolKit.compileAddressString(
				DefaultCoercer.getString(cursor, V_STREET_TYPE),
				DefaultCoercer.getString(cursor, V_STEET_NAME),
				DefaultCoercer.getString(cursor, V_BUILDING_NUMBER),
				DefaultCoercer.getString(cursor, V_TOWN_TYPE),
				DefaultCoercer.getString(cursor, V_TOWN_NAME));
		return new FoundItem(id, address);
	}

}
