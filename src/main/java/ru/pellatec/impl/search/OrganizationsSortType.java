package ru.pellatec.impl.search;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;

/**
 * Orders of found organizations; RELEVANCE keeps the order the search returned.
 */
public enum OrganizationsSortType {
	RELEVANCE(R.string.sort_by_relevance),
	DISTANCE(R.string.sort_by_distance);

	private final int labelId;

	private OrganizationsSortType(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * The label in the current language, as the sort dialog shows it.
	 */
	@Override
	public String toString() {
		// The resource is read on each call, so the label follows the current language and not the
		// constant's name.
		return Mobile4geo.getStringResource(labelId);
	}
}
