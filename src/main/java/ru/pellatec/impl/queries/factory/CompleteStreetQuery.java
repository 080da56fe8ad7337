/*
 * Builds a street autocomplete query that matches the prefix against the name column of a street
 * index table. Each street comes back as a FoundItem with its id and a display string built from
 * street type, name, town type and town name. arguments() binds ?1 to the prefix, ?2 to the limit
 * and ?3 to the separator title, in that order. coerce() reads columns by the fixed positions
 * below. The town and both type names are left-joined, so a street with no town still appears.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.system.GeoobjectToolKit;

public class CompleteStreetQuery implements CoerceSupport<FoundItem> {
	private final String[] arguments;
	private final String ftiTableName;
	/**
	 * Positions of the five selected columns in sql() order; changing the SELECT list means
	 * changing these to match.
	 */
	private static final int V_ID = 0;
	private static final int V_STREET_TYPE = 1;
	private static final int V_STEET_NAME = 2;
	private static final int V_TOWN_TYPE = 3;
	private static final int V_TOWN_NAME = 4;

	CompleteStreetQuery(String prefix, int resultLimit) {
		this(prefix, resultLimit, "street_fti", "");
	}

	CompleteStreetQuery(String prefix, int resultLimit, String ftiTableName, String separatorTitle) {
		this.arguments = new String[] { prefix, String.valueOf(resultLimit), separatorTitle };
		this.ftiTableName = ftiTableName;
	}

	@Override
	public String sql() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		builder.append("    street.id, ");
		builder.append("    streettype.name, ");
		builder.append("    street.name, ");
		builder.append("    towntype.name, ");
		builder.append("    town.name ");
		builder.append("FROM ");
		builder.append("    geoobject street INNER JOIN ");
		builder.append(ftiTableName);
		builder.append(" i ON street.id = i.docid ");
		builder.append("LEFT JOIN ");
		builder.append("    geoobject town ON street.street_town_id = town.id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.TOWN_TYPE, "towntype", "town.town_type_id"));
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "streettype", "street.type_id"));
		builder.append("WHERE ");
		builder.append("    i.name MATCH transliterate(?1, ?3) ");
		builder.append("AND ");
		// Streets without a name are skipped. Results sort by type, then name, then town id, so
		// equal street names in different towns sit next to each other.
		builder.append("    street.name IS NOT NULL ");
		builder.append("ORDER BY ");
		builder.append("    streettype.name, street.name, street.street_town_id ");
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
		String street = compileStreetString(DefaultCoercer.getString(cursor, V_STREET_TYPE),
				DefaultCoercer.getString(cursor, V_STEET_NAME),
				DefaultCoercer.getString(cursor, V_TOWN_TYPE),
				DefaultCoercer.getString(cursor, V_TOWN_NAME));
		return new FoundItem(id, street);
	}

	/**
	 * Delegates to GeoobjectToolKit.compileStreetString, passing the four parts in the order they
	 * were read from the cursor.
	 */
	private String compileStreetString(String streetType, String streetName, String townType, String townName) {
		return GeoobjectToolKit.compileStreetString(streetType, streetName, townType, townName);
	}

}
