/*
 * Walks from a town geoobject up through its region to its country and reads the country's phone
 * code.
 */
package ru.pellatec.impl.queries;

public class CountryPhoneCodeByTownIdQuery implements SqlQuery {

	public static final int V_PHONE_CODE = 0;

	private final String[] arguments;

	public CountryPhoneCodeByTownIdQuery(long townId) {
		this.arguments = new String[] { Long.toString(townId) };
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

	@Override
	public String sql() {
        // Inner joins give no row for a town without a region or a region without a country; LIMIT
        // 1 keeps a single row if several match.
        return "SELECT country.phoneCode FROM Geoobject country " +
                "INNER JOIN Geoobject region ON region.region_country_id = country.id " +
                "INNER JOIN Geoobject town ON town.town_region_id = region.id " +
                "WHERE town.id = ? LIMIT 1";
	}

}
