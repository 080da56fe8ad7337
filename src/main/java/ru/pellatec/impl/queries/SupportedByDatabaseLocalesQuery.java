/*
 * Reads all rows of locale_supported_locales. Nothing is bound, so an empty argument array is
 * returned.
 */
package ru.pellatec.impl.queries;

import org.apache.commons.lang3.ArrayUtils;

public final class SupportedByDatabaseLocalesQuery implements SqlQuery {

	@Override
	public String[] arguments() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	@Override
	public String sql() {
		return "SELECT locale FROM locale_supported_locales";
	}
}
