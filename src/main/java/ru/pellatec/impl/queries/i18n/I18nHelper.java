/*
 * Chooses between plain and per-locale lookup tables for seven kinds of named entities and emits
 * SQL fragments that reference the chosen table. configure probes the database and records, per
 * entity, whether its locale_ table exists. The join and where helpers read that record. For
 * localized entities they add a filter on the device locale; otherwise they use the plain table
 * with no filter. Until configure has run, every entity counts as not localized.
 */
package ru.pellatec.impl.queries.i18n;

import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.system.DatabaseLocaleManager;

public final class I18nHelper {

	private final static Map<I18nEntity, String> oldDatabaseTables = new HashMap<I18nEntity, String>(7);
	private final static Map<I18nEntity, String> localizedDatabaseTables = new HashMap<I18nEntity, String>(7);
	private final static Map<I18nEntity, String> currentDatabaseTables = new HashMap<I18nEntity, String>(6);
	
	private I18nHelper() {		
	}
	
	static {
		oldDatabaseTables.put(I18nEntity.STREET_TYPE, "streettype");
		oldDatabaseTables.put(I18nEntity.TAG, "tag");
		oldDatabaseTables.put(I18nEntity.TAG_GROUP, "taggroup");
		oldDatabaseTables.put(I18nEntity.TOWN_TYPE, "towntype");
		oldDatabaseTables.put(I18nEntity.PRIMITIVE_TYPE, "primitivetype");
		oldDatabaseTables.put(I18nEntity.GEOOBJECT_TYPE, "geoobjecttype");
		oldDatabaseTables.put(I18nEntity.TRANSPORT_TYPE, "transporttype");
		
		localizedDatabaseTables.put(I18nEntity.STREET_TYPE, "locale_streettype");
		localizedDatabaseTables.put(I18nEntity.TAG, "locale_tag");
		localizedDatabaseTables.put(I18nEntity.TAG_GROUP, "locale_taggroup");
		localizedDatabaseTables.put(I18nEntity.TOWN_TYPE, "locale_towntype");
		localizedDatabaseTables.put(I18nEntity.PRIMITIVE_TYPE, "locale_primitivetype");
		localizedDatabaseTables.put(I18nEntity.GEOOBJECT_TYPE, "locale_geoobjecttype");
		localizedDatabaseTables.put(I18nEntity.TRANSPORT_TYPE, "locale_transporttype");
	}
	
	/**
	 * Probes each entity once; running it again refreshes the choice for the currently open
	 * database.
	 */
	public static void configure() {
		setUpCurrentTableFor(I18nEntity.STREET_TYPE);
		setUpCurrentTableFor(I18nEntity.TAG);
		setUpCurrentTableFor(I18nEntity.TAG_GROUP);
		setUpCurrentTableFor(I18nEntity.TOWN_TYPE);
		setUpCurrentTableFor(I18nEntity.PRIMITIVE_TYPE);
		setUpCurrentTableFor(I18nEntity.GEOOBJECT_TYPE);
		setUpCurrentTableFor(I18nEntity.TRANSPORT_TYPE);
	}

	private static void setUpCurrentTableFor(I18nEntity entity) {
		// Only the existence of the locale_ table decides; its contents are not checked.
		if (DatabaseHelper.isTableExsisting(localizedDatabaseTables.get(entity)))
			currentDatabaseTables.put(entity, localizedDatabaseTables.get(entity));
		else
			currentDatabaseTables.put(entity, oldDatabaseTables.get(entity));
	}
	
	/**
	 * Padded with spaces so it can be concatenated into SQL; for example, TAG with sufix t gives "
	 * locale_tag t " when localized. Before configure runs, the map has no entry and the table
	 * part is the text null.
	 */
	public static String getTable(I18nEntity entity, String sufix) {
		return String.format(" %1$s %2$s ",
												currentDatabaseTables.get(entity),
												sufix);
	}
	
	public static String createLeftJoin(I18nEntity entity, String sufix, String joinOnField) {
		return createJoin("LEFT", entity, sufix, joinOnField);
	}
	
	public static String createInnerJoin(I18nEntity entity, String sufix, String joinOnField) {
		return createJoin("INNER", entity, sufix, joinOnField);
	}

	/**
	 * Example: createLeftJoin(TAG, "t", "o.tag_id") with locale L gives LEFT JOIN locale_tag t ON
	 * o.tag_id = t.id AND t.locale = "L". Without localization, the locale condition is dropped
	 * and the table is tag.
	 */
	private static String createJoin(String joinType, I18nEntity entity, String sufix,
			String joinOnField) {
		String localeName = DatabaseLocaleManager.getLocaleFor(getConfiguration());
		
		if (isLocilized(entity)) {
			return String.format(" %1$s JOIN %2$s %3$s ON %4$s = %3$s.id AND %3$s.locale = \"%5$s\" ",
					joinType,
					localizedDatabaseTables.get(entity),
					sufix,
					joinOnField,
					localeName);
		}
		
		return String.format(" %1$s JOIN %2$s %3$s ON %4$s = %3$s.id ",
				joinType,
				oldDatabaseTables.get(entity),
				sufix,
				joinOnField);
	}
	
	private static boolean isLocilized(I18nEntity entity) {
		// True only when configure stored the locale_ table name for this entity.
		return currentDatabaseTables.containsValue(localizedDatabaseTables.get(entity));
	}
	
	/**
	 * Returns an empty string for non-localized entities, so callers can append it
	 * unconditionally; isAndRequired prefixes AND for use after existing conditions.
	 */
	public static String getWhereClause(I18nEntity entity, String sufix, boolean isAndRequired) {
		String localeName = DatabaseLocaleManager.getLocaleFor(getConfiguration());
		
		if (isLocilized(entity)) {
			return getWhereClause(sufix, isAndRequired, localeName);
		}
		
		return "";
	}
	private static Configuration getConfiguration() {
		return Mobile4geo.getAppContext().getResources().getConfiguration();
	}

	private static String getWhereClause(String sufix, boolean isAndRequired,
			String localeName) {
		String whereClause = String.format(" %1$s.locale = \"%2$s\" ", sufix, localeName);
		if (isAndRequired) 
			return " AND " + whereClause;
		return whereClause;
	}
}
