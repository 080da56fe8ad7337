/*
 * Sits between the control panel and SearchResultDisplayer. Each display call keeps the raw
 * result, processes it with the panel's current filters and sort type, shows the processed result,
 * and then reports the raw result to the panel. That work is wrapped in a Runnable that runs at
 * once and is also kept. When the panel reports changed display options, the same result is
 * reprocessed and redrawn with the new settings. The constructor registers this object as a panel
 * listener, so callbacks arrive from construction on.
 */
package ru.pellatec.impl.search.ui;

import android.view.View;

import java.util.EnumSet;

import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.OrganizationsSortType;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.ui.fragments.SearchResultDisplayParameters;
import ru.pellatec.system.Location;

final class SearchingDisplayer implements ControlPanelListener {
    private final SearchResultDisplayer displayer;
    private final ControlPanel controlPanelController;
    private final SearchResultProcessor searchResultProcessor = new SearchResultProcessor();
    private SearchResult lastNotProcessedSearchResult;
    private SearchResult lastProcessedSearchResult;
    /**
     * Replaced by each display call. It is null until the first call, and until then
     * onDisplayOptionsChanged does nothing.
     */
    private Runnable lastDisplayRunnable;

    SearchingDisplayer(SearchResultDisplayer displayer, ControlPanel controlPanelController) {
        this.displayer = displayer;
        this.controlPanelController = controlPanelController;
        this.controlPanelController.addListener(this);
    }

    void display(final SearchResult searchResult, final View bottomBarView,
                 final Location userLocation) {
        lastNotProcessedSearchResult = searchResult;

        lastDisplayRunnable = new Runnable() {
            @Override
            public void run() {
                lastProcessedSearchResult = process(searchResult, userLocation);
                displayer.display(lastProcessedSearchResult, userLocation, bottomBarView);
                // The panel receives the unprocessed result, not the filtered one shown on screen.
                controlPanelController.onSearchResultDisplayed(lastNotProcessedSearchResult);
            }
        };

        lastDisplayRunnable.run();
    }

    void display(final SearchResult searchResult,
                 final SearchResultDisplayParameters displayParameters,
                 final View bottomBarView, final Location userLocation) {
        lastNotProcessedSearchResult = searchResult;
        lastDisplayRunnable = new Runnable() {
            @Override
            public void run() {
                // The location used for processing comes from the supplied display parameters,
                // which go to the displayer unchanged.
                lastProcessedSearchResult = process(searchResult, displayParameters
                        .getUserLocation());
                displayer.display(lastProcessedSearchResult, displayParameters, bottomBarView);
                controlPanelController.onSearchResultDisplayed(lastNotProcessedSearchResult);
            }
        };
        lastDisplayRunnable.run();
    }

    private SearchResult process(SearchResult searchResult,
                                 Location userLocation) {
        final FoundCategory.Type primaryFoundCategoryType = searchResult.getPrimaryFoundCategory()
                .getType();
        if (primaryFoundCategoryType != FoundCategory.Type.ORGANIZATION) {
            // Runs before the filters are read below. For such results SearchResultProcessor
            // returns the input unchanged whatever the filters are.
            controlPanelController.clearSelectedFilters();
        }
        final EnumSet<OrganizationsFilter> selectedFilters = controlPanelController.getFilters();
        final OrganizationsSortType sortType = controlPanelController.getSortType();
        return searchResultProcessor.process(searchResult, selectedFilters, sortType, userLocation);
    }

    @Override
    public void onMapButtonPressed() {
    }

    @Override
    public void onDisplayOptionsChanged() {
        if (lastDisplayRunnable != null) {
            // Replays the last display with the same captured result, view and location, and
            // process picks up the panel's current filters and sort type.
            lastDisplayRunnable.run();
        }
    }

    @Override
    public void onFilterButtonEnablingChanged(boolean enabled) {
    }

    SearchResult getSearchResult() {
        // The raw result as it was passed in, before filtering and sorting.
        // getDisplayedSearchResult returns the processed one.
        return lastNotProcessedSearchResult;
    }

    SearchResult getDisplayedSearchResult() {
        return lastProcessedSearchResult;
    }

    SearchResultDisplayParameters getDisplayParameters() {
        return displayer.getDisplayParameters();
    }
}
