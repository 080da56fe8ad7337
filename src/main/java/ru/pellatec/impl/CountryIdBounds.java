package ru.pellatec.impl;

/**
 * The inclusive range of object ids that belong to one country.
 */
public class CountryIdBounds {

	private final String country;
	private final long minBound;
	private final long maxBound;

	/**
	 * Both bounds count as part of the country's range.
	 */
	public CountryIdBounds(String country, long minBound, long maxBound) {
		this.country = country;
		this.minBound = minBound;
		this.maxBound = maxBound;
	}

	public String getCountry() {
		return country;
	}

	public long getMinBound() {
		return minBound;
	}

	public long getMaxBound() {
		return maxBound;
	}
}
