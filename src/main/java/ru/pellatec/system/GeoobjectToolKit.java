/*
 * Builds addresses and envelopes for geoobjects from the brother chains state in Configuration,
 * which maps an id to its related geometries and geoobjects. Envelope lookups pass the related
 * geometry ids to one shared GeometryPaintedEnvelopCalculator. getCompleteAddressOf loads each
 * related geoobject from the building primitive table and joins the distinct street addresses with
 * " / ". The compile methods assemble street, locality and town parts into one string, or return
 * an empty string when a required part is blank.
 */
package ru.pellatec.system;

import android.graphics.Rect;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.factory.QueryFactory;

/**
 *
 * Utility for dealing with geoobjects and additional stuff above it.
 * Mainly as {@link GeometryToolkit} is for geometry.
 *
 */
public final class GeoobjectToolKit {

	private GeoobjectToolKit() {}

	public static Collection<Long> getGeometriesOf(Geoobject geoobject) {
		// A null geoobject yields an empty list instead of a lookup.
		if (geoobject != null) {
			return getGeometriesOf(geoobject.getId());
		} else {
			return Collections.emptyList();
		}
	}

	public static Collection<Long> getGeometriesOf(long geoobjectId) {
		return Configuration.getBrotherChainsState().getAllGeometries(geoobjectId);
	}

	public static Rect getGeoobjectEnvelope(long geoobjectId, Rect coarseEnvelope) {
		Collection<Long> geometriesOfGeoobject = getGeometriesOf(geoobjectId);
		return geometriesEnveloper.calculateEnvelopeOf(geometriesOfGeoobject, coarseEnvelope);
	}

	public static String getCompleteAddressOf(Geoobject geoobject) {
		Collection<Long> allBrothers = Configuration.getBrotherChainsState().getAllGeoobjects(geoobject.getId());
		// The set drops duplicate addresses shared by several brothers. Since it is a HashSet, the
		// joined order does not follow the order of the brothers.
		Set<String> results = new HashSet<String>(allBrothers.size());
		StringBuilder builder = new StringBuilder();

		for (Long brother : allBrothers) {
			// The single builder is reused, so it must be reset for every brother.
			builder.setLength(0);
			Geoobject geoobjectToExtractAddress = DatabaseHelper.executeOne(QueryFactory.geoobjectByIdQuery
					(brother, "buildingprimitive"));
			// Only geoobjects with a non-blank street and number pass, so inside this block the
			// street and number checks below always succeed. For example, type "st", street "Main"
			// and number "12" give "st. Main, 12".
			if (addressOfGeoobjectIsValid(geoobjectToExtractAddress)) {
				String streetType = geoobjectToExtractAddress.getBuildingStreetTypeName();
				String street = geoobjectToExtractAddress.getBuildingStreetName();
				String streetNumber = geoobjectToExtractAddress.getBuildingNumber();
				boolean hasNumber = !(StringUtils.isBlank(streetNumber));
				if (!StringUtils.isBlank(street)) {
					if (!StringUtils.isBlank(streetType)) {
						builder.append(streetType);
						builder.append(". ");
					}
					builder.append(street);
					if (hasNumber) {
						builder.append(", ");
					}
				}
				if (hasNumber) {
					builder.append(streetNumber);
				}
				String singleAddress = builder.toString();
				if (!StringUtils.isBlank(singleAddress)) {
					results.add(singleAddress);
				}
			}
		}
		// When no brother has a valid address, joining the empty set returns an empty string.
		return StringUtils.join(results, " / ");
	}

	private static boolean addressOfGeoobjectIsValid(Geoobject geoobject) {
		//currently we compile addresses from buildings only, that must have proper building numbers.
		return geoobject != null && !(StringUtils.isBlank(geoobject.getBuildingStreetName())
				|| StringUtils.isBlank(geoobject.getBuildingNumber()));
	}

	/**
	 * For example, ("pr", "Lenina", "Centralny", "v", "Town") gives "pr. Lenina, Centralny (v.
	 * Town)". A blank street name or a blank locality returns "" whatever the other parts are.
	 */
	public static String compileAddressString(String streetType, String streetName, String locality,
			String buildingTownType, String buildingTownName) {
		if (StringUtils.isBlank(streetName) || StringUtils.isBlank(locality)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		if (!StringUtils.isBlank(streetType)) {
			builder.append(streetType);
			builder.append(". ");
		}
		builder.append(streetName);
		builder.append(", ");

		builder.append(locality);

		addTownString(builder, buildingTownType, buildingTownName);

		return builder.toString();
	}

	/**
	 * Same as compileAddressString but without the locality, so only the street name is required.
	 */
	public static String compileStreetString(String streetType, String streetName,
			String buildingTownType, String buildingTownName) {
		if (StringUtils.isBlank(streetName)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		if (!StringUtils.isBlank(streetType)) {
			builder.append(streetType);
			builder.append(". ");
		}
		builder.append(streetName);

		addTownString(builder, buildingTownType, buildingTownName);

		return builder.toString();
	}

	private static void addTownString(StringBuilder builder, String buildingTownType, String buildingTownName) {
		// The town part is added only when the town name is non-blank. A town type on its own is
		// dropped.
		if (!StringUtils.isBlank(buildingTownName)) {
			builder.append(" (");
			if (!StringUtils.isBlank(buildingTownType)) {
				builder.append(buildingTownType);
				builder.append('.');
				builder.append(' ');
			}
			builder.append(buildingTownName);
			builder.append(')');
		}
	}

	public static long getRootGeoobjectFor(long buildingId) {
		Collection<Long> allGeoobjectIds = Configuration.getBrotherChainsState().getAllGeoobjects(buildingId);
		// Returns whichever id the collection yields first. An empty collection makes next() throw
		// NoSuchElementException.
		return allGeoobjectIds.iterator().next();
	}

	/**
	 * A single calculator is shared by all callers, and its synchronized core runs one envelope
	 * request at a time.
	 */
	private static final GeometryPaintedEnvelopCalculator geometriesEnveloper = new GeometryPaintedEnvelopCalculator();
}
