/*
 * Central entry point that hands out SQL query objects for geoobjects, organization working hours
 * and full-text completion. Two strategy objects held in static fields build the geoobject and
 * working-hours queries. Both start as the V2 implementations, and configure swaps each for V1 or
 * V2 depending on which tables the open database contains. configure should therefore run once the
 * database is available and before queries are built. Completion queries are created directly
 * here, one class per FtsElement type.
 */
package ru.pellatec.impl.queries.factory;

import android.util.Log;

import java.util.List;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.GeoobjectCoercer;
import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.i18n.FtsElement;

public final class QueryFactory {

	public static final String ROAD_PRIMITIVE = "roadprimitive";
	public static final String BUILDING_PRIMITIVE = "buildingprimitive";

	/**
	 * Mutable and unsynchronized: configure reassigns it, so any query built before configure runs
	 * uses the V2 default.
	 */
	private static GeoobjectQueryFactory geoobjectQueryFactory = new GeoobjectQueryFactoryV2();
	private static OrganizationWorkQueryFactory organizationWorkQueryFactory = new OrganizationWorkQueryFactoryV2();
	
	private QueryFactory() {		
	}
	
	public static GeoobjectCoercer geoobjectByGeometryIdQuery(long geometryId) {
		return geoobjectQueryFactory.geoobjectByGeometryIdQuery(geometryId);
	}
	
	public static GeoobjectCoercer geoobjectByIdQuery(long id, String primitiveTable) {
		return geoobjectQueryFactory.geoobjectByIdQuery(id, primitiveTable);
	}
	
	public static SqlQuery workAtQuery(List<Long> ids, String today, String time) {
		return organizationWorkQueryFactory.workAtQuery(ids, today, time);
	}
	
	public static OrganizationWorkQuery organizationWorkQuery(String organizationId) {
		return organizationWorkQueryFactory.organizationWorkQuery(organizationId);
	}

	/**
	 * Dispatches on the element type to a completion query bound to the given FTS table and
	 * transliterator argument. For any type outside the four cases, the error is logged and null
	 * is returned, so the caller receives no query.
	 */
	public static CoerceSupport<FoundItem> completeFoundItemQuery(FtsElement.Type queryType, String query, int resultsAmount, String ftsTable, String translitArgument) {
		switch (queryType) {
		case ORGANIZATION:
			return completeOrganizationQuery(query, resultsAmount, ftsTable, translitArgument);
		case TAG:
			return completeTagQuery(query, resultsAmount, ftsTable, translitArgument);
		case STREET:
			return completeStreetQuery(query, resultsAmount, ftsTable, translitArgument);
		case ADDRESS:
			return completeAddressQuery(query, resultsAmount, ftsTable, translitArgument);
		default:
			Log.e("4geo", "FtsElement.Type was not recognized");
			return null;
		}
	}
	
	private static CoerceSupport<FoundItem> completeOrganizationQuery(String query, int resultsAmount,
			String ftsTable, String translitArgument) {
		return new CompleteOrganizationQuery(query, resultsAmount, ftsTable, translitArgument);
	}

	private static CoerceSupport<FoundItem> completeTagQuery(String query, int resultsAmount,
			String ftsTable, String translitArgument) {
		return new CompleteTagQuery(query, resultsAmount, ftsTable, translitArgument);
	}
	
	private static CoerceSupport<FoundItem> completeStreetQuery(String query, int resultsAmount,
			String ftsTable, String translitArgument) {
		return new CompleteStreetQuery(query, resultsAmount, ftsTable, translitArgument);
	}

	private static CoerceSupport<FoundItem> completeAddressQuery(String query, int resultsAmount,
			String ftsTable, String translitArgument) {
		return new CompleteAddressQuery(query, resultsAmount, ftsTable, translitArgument);
	}
	
	/**
	 * A database with an infrastructure table gets the V2 geoobject factory, otherwise V1.
	 * Likewise, a worktimes table selects the V2 working-hours factory. Calling it again, for
	 * example after opening another database, re-evaluates both choices.
	 */
	public static void configure() {
		if (DatabaseHelper.isTableExsisting("infrastructure"))
			geoobjectQueryFactory = new GeoobjectQueryFactoryV2();
		else
			geoobjectQueryFactory = new GeoobjectQueryFactoryV1();
			
		if (DatabaseHelper.isTableExsisting("worktimes"))
			organizationWorkQueryFactory = new OrganizationWorkQueryFactoryV2();
		else
			organizationWorkQueryFactory = new OrganizationWorkQueryFactoryV1();
	}
}
