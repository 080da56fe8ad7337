package ru.pellatec.impl.search;

import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.OrganizationAsFoundItemByIdQuery;

public final class SearchResultToolKit {

	private SearchResultToolKit() {
	}

	/**
	 * A result whose primary category holds the given organizations, in the query's order.
	 */
	public static SearchResult organizationsToSearchResult(List<Long> organizationIds) {
		// The category gets no name and no icon; the items keep the order in which the query
		// returns them.
		List<FoundItem> foundItems = DatabaseHelper.execute(new OrganizationAsFoundItemByIdQuery(organizationIds));
		return new SearchResult(new FoundCategory(FoundCategory.Type.ORGANIZATION,
				FoundCategory.NO_NAME, FoundCategory.NO_ICON, foundItems));
	}
}
