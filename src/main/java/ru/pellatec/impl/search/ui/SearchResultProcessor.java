/*
 * Applies the selected organization filters and sort order to a search result. Only results whose
 * primary category holds organizations are changed, and all others pass through untouched. The
 * filtered, possibly distance-sorted items go into a fresh primary category that keeps the
 * original type, name and icon. That category is paired with the original list of categories, and
 * the new result is kept as the last processed one.
 */
package ru.pellatec.impl.search.ui;

import java.util.EnumSet;
import java.util.List;

import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.OrganizationsSortType;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.system.DistanceToolkit;
import ru.pellatec.system.Location;
import ru.pellatec.system.OrganizationToolKit;

final class SearchResultProcessor {
    private SearchResult lastProcessedSearchResult;

    SearchResult getLastProcessedSearchResult() {
        return lastProcessedSearchResult;
    }

    SearchResult process(SearchResult searchResult,
                         EnumSet<OrganizationsFilter> selectedFilters,
                         OrganizationsSortType sortType,
                         Location userLocation) {
        final FoundCategory categoryToBeProcessed = searchResult.getPrimaryFoundCategory();
        if (categoryToBeProcessed.getType() != FoundCategory.Type.ORGANIZATION) {
            // Returned as-is, and lastProcessedSearchResult keeps its previous value, so the
            // getter can still return an earlier organization result.
            return searchResult;
        }
        final List<FoundItem> filterResult =
                OrganizationToolKit.filterFound(categoryToBeProcessed, selectedFilters);
        // Distance sorting needs a position. Without one, the filtered list keeps the order
        // filterFound gave it, even when DISTANCE is selected.
        if (sortType == OrganizationsSortType.DISTANCE && userLocation != null) {
            DistanceToolkit.sort(filterResult, userLocation);
        }
        final FoundCategory primaryCategory = new FoundCategory(categoryToBeProcessed.getType(),
                categoryToBeProcessed.getNameStringId(),
                categoryToBeProcessed.getIconId(), filterResult);
        lastProcessedSearchResult =
                new SearchResult(primaryCategory, searchResult.getFoundCategories());
        return lastProcessedSearchResult;
    }
}
