/*
 * Opens the search screen for a single clicked category. The category is wrapped in its own search
 * result and passed through a template with empty query text and the keyboard kept closed.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.Activity;

import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;

final class OnFoundCategoryClicksManager {
    
    
    @SuppressWarnings("UnusedParameters")
    public static void onCategoryClicksManager(FoundCategory category, Activity hostActivity) {
        final SearchResult categoryResult = new SearchResult(category);
        final SearchActivityTemplate searchActivityTemplate =
                new SearchActivityTemplate(false, categoryResult);
        SearchActivity.constructFrom(searchActivityTemplate, hostActivity);
    }
}
