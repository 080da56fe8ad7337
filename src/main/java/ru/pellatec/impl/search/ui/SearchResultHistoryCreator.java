/*
 * Builds a search result from the stored search history. Each saved query becomes an item carrying
 * its id, text, time and a humanized date, kept in the order the history returns them. All items
 * go into one SEARCHQUERY category with a clock icon, and the creator passes itself into the
 * resulting SearchResult.
 */
package ru.pellatec.impl.search.ui;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.history.SearchHistory;
import ru.pellatec.impl.history.SearchQuery;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.SearchResultCreator;
import ru.pellatec.system.HumanizeToolkit;

public final class SearchResultHistoryCreator implements SearchResultCreator {
    @Override
    public SearchResult create() {
        final List<SearchQuery> errandsHistory = SearchHistory.getSearchQueries();
        final List<FoundItem> result = new ArrayList<>(errandsHistory.size());
        for (final SearchQuery query : errandsHistory) {
            result.add(new FoundItem(query.getId(), query.getText(), query.getTime(),
                    HumanizeToolkit.date(query.getTime())));
        }
        final FoundCategory searchHistoryCategory = new FoundCategory(
                FoundCategory.Type.SEARCHQUERY, 0, R.drawable.clock, result);
        return new SearchResult(searchHistoryCategory, this);
    }
}
