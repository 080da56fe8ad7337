/*
 * Maps a numeric id to a country by finding the fixed id range that contains it, then maps the
 * country to the base domain of its map server. Ranges are checked in the order added and the
 * first match wins; ids outside every range fall back to the default country. The domain lookup
 * checks the chosen town first, and that town can override the id.
 */
package ru.pellatec.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pellatec.system.Configuration;
import ru.pellatec.towns.TownIds;

public class CountryDeterminator {

	public static String RUSSIA = "russia";
	private static long RUSSIA_LEFT_BOUND = 0;
	private static long RUSSIA_RIGHT_BOUND = 17592186044415L;

	public static String MONTENEGRO = "montenegro";
	/**
	 * Starts one past the Russian upper bound, so the two ranges touch without overlapping.
	 */
	private static long MONTENEGRO_LEFT_BOUND = 17592186044416L;
	private static long MONTENEGRO_RIGHT_BOUND = 35184372088832L;

	private static final String DEFAULT_DOMAIN = "http://maps-ru.example";
	private static final String MONTENEGRO_DOMAIN = "http://maps-me.example";
	private static final String SERBIA_DOMAIN = "http://maps-rs.example";
	public static String DEFAULT_COUNTRY = RUSSIA;

	private static List<CountryIdBounds> countriesIdBouns = new ArrayList<CountryIdBounds>();
	private static Map<String, String> countryToDomainMap;

	static {
		// считаем, что коды стран не пересекаются
		countriesIdBouns.add(new CountryIdBounds(RUSSIA, RUSSIA_LEFT_BOUND, RUSSIA_RIGHT_BOUND));
		countriesIdBouns.add(new CountryIdBounds(MONTENEGRO, MONTENEGRO_LEFT_BOUND, MONTENEGRO_RIGHT_BOUND));

		countryToDomainMap = new HashMap<String, String>();
		countryToDomainMap.put(RUSSIA, DEFAULT_DOMAIN);
		countryToDomainMap.put(MONTENEGRO, MONTENEGRO_DOMAIN);
	}

	/**
	 * Определяет страну по id
	 */
	public static String determineCountry(long id) {
		for (CountryIdBounds countryIdBounds : countriesIdBouns) {
			// Both bounds are inclusive: 17592186044415 gives russia and 17592186044416 gives
			// montenegro, while a negative id matches neither range.
			if (id >= countryIdBounds.getMinBound() && id <= countryIdBounds.getMaxBound()) {
				return countryIdBounds.getCountry();
			}
		}
		return DEFAULT_COUNTRY;
	}

	/**
	 * Определяет страну по id и возвращает ее домен
	 */
	public static String determineCountryDomain(long id) {
		TownDescriptor townDescriptor = Configuration.getChosenTown();
		// для этого города используется отдельный домен
		if (townDescriptor != null && townDescriptor.getTownId() == TownIds.BEOGRAD) {
			return SERBIA_DOMAIN;
		}
		String country = determineCountry(id);

		// Any country without a domain entry gets the Russian default domain.
		if (!countryToDomainMap.containsKey(country)) {
			return DEFAULT_DOMAIN;
		} else {
			return countryToDomainMap.get(country);
		}
	}

}
