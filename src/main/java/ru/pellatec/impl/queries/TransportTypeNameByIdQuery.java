/*
 * Gets the name of one transport type by id from the transport type table that I18nHelper
 * supplies. coerce reads that name from column 0 of each row.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.jni.CommonCursor;

public final class TransportTypeNameByIdQuery implements SqlQuery,
		CoerceSupport<String> {

	private final String[] arguments;

	public TransportTypeNameByIdQuery(final long transportTypeId) {
		arguments = new String[] { String.valueOf(transportTypeId) };
	}

	@Override
	public String sql() {
		// Unlike the tag queries, no I18nHelper where clause is appended here, so only the id
		// filters rows.
		return "SELECT transport_type.name "
				+ "FROM " + I18nHelper.getTable(I18nEntity.TRANSPORT_TYPE, "transport_type")
				+ "WHERE transport_type.id = ?";
	}


	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public String coerce(final CommonCursor cursor) {
		return cursor.getString(0);
	}
}
