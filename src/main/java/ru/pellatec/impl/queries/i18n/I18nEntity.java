package ru.pellatec.impl.queries.i18n;

/**
 * Entities whose names may live in a localized table; I18nHelper maps each to its table.
 */
public enum I18nEntity {
	/**
	 * Every constant needs its table in I18nHelper.
	 */
	STREET_TYPE,
	TAG,
	TAG_GROUP,
	TOWN_TYPE,
	PRIMITIVE_TYPE,
	GEOOBJECT_TYPE,
	TRANSPORT_TYPE
}
