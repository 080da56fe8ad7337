/*
 * Remembers the last search result and display parameters it forwarded to the fragment, so callers
 * can read back what was last shown. Two convenience overloads derive the parameters: the brief
 * flag is set for any result whose primary category is not an organization, and the location is
 * either null or the one given. Every path ends in the three-argument display, which records both
 * values before forwarding them. Before the first display, both getters return null.
 */
package ru.pellatec.impl.search.ui;

import android.view.View;

import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.ui.fragments.SearchResultDisplayParameters;
import ru.pellatec.impl.search.ui.fragments.SearchResultFragment;
import ru.pellatec.system.Location;

/**
 * Отображает результаты поиска на соответствующем фрагменте.
 */
final class SearchResultDisplayer {
    private final SearchResultFragment searchResultFragment;
    private SearchResult lastSearchResult;
    private SearchResultDisplayParameters lastDisplayParameters;

    SearchResultDisplayer(SearchResultFragment searchResultFragment) {
        this.searchResultFragment = searchResultFragment;
    }

    public SearchResultFragment getSearchResultFragment() {
        return searchResultFragment;
    }

    void display(SearchResult searchResult, View bottomBarView) {
        final boolean shouldBeBrief = shouldBeBrief(searchResult);
        // No location is supplied on this path, so the parameters carry a null user location.
        final SearchResultDisplayParameters displayParameters =
                new SearchResultDisplayParameters(null, shouldBeBrief);
        display(searchResult, displayParameters, bottomBarView);
    }

    private boolean shouldBeBrief(SearchResult searchResult) {
        // Organizations get the full layout, and any other primary type, such as ADDRESS or TAG,
        // is shown briefly.
        return searchResult.getPrimaryFoundCategory().getType()
                != FoundCategory.Type.ORGANIZATION;
    }

    void display(SearchResult searchResult,
                 Location userLocation,
                 View bottomBarView) {
        final boolean shouldBeBrief = shouldBeBrief(searchResult);
        final SearchResultDisplayParameters displayParameters =
                new SearchResultDisplayParameters(userLocation, shouldBeBrief);
        display(searchResult, displayParameters, bottomBarView);
    }

    void display(SearchResult searchResult,
                 SearchResultDisplayParameters displayParameters,
                 View bottomBarView) {
        // Stored before forwarding so that getDisplayedSearchResult and getDisplayParameters match
        // what the fragment was last asked to show.
        lastSearchResult = searchResult;
        lastDisplayParameters = displayParameters;
        searchResultFragment.display(lastSearchResult, lastDisplayParameters, bottomBarView);
    }

    SearchResult getDisplayedSearchResult() {
        return lastSearchResult;
    }

    SearchResultDisplayParameters getDisplayParameters() {
        return lastDisplayParameters;
    }
}
