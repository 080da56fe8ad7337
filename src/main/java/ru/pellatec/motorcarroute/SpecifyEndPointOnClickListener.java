/*
 * Handles a tap on a search result while the user is choosing a route end point. Tag results and
 * saved query results start a new search instead of setting an end point. Any other result becomes
 * an end point of the kind picked in ChooseSpecifyMethodFragment. foundItem and foundCategoryType
 * must be set through their setters before the tap; with no item the tap does nothing.
 */
package ru.pellatec.motorcarroute;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import ru.pellatec.Actions;
import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.history.SearchHistory;
import ru.pellatec.impl.history.SearchQuery;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.SearchResultToolKit;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.OrganizationToolKit;
import ru.pellatec.view.MapView;

public class SpecifyEndPointOnClickListener implements View.OnClickListener {
    private FoundItem foundItem = null;
    private FoundCategory.Type foundCategoryType;
    private Activity activity;

    public SpecifyEndPointOnClickListener(Activity activity) {
        this.activity = activity;
    }

    public FoundItem getFoundItem() {
        return foundItem;
    }

    public void setFoundItem(FoundItem foundItem) {
        this.foundItem = foundItem;
    }

    public FoundCategory.Type getFoundCategoryType() {
        return foundCategoryType;
    }

    public void setFoundCategoryType(FoundCategory.Type foundCategoryType) {
        this.foundCategoryType = foundCategoryType;
    }

    @Override
    public void onClick(View view) {
        // No item has been assigned yet, so there is nothing to act on.
        if (foundItem == null) {
            return;
        }

        // Tags and saved queries lead to a new search rather than a route point, so both return
        // early.
        if (foundCategoryType == FoundCategory.Type.TAG) {
            SpecifyEndPointOnClickListener.onTagClicked(foundItem, activity);
            return;
        } else if (foundCategoryType == FoundCategory.Type.SEARCHQUERY) {
            SpecifyEndPointOnClickListener.onSearchQueryClicked(foundItem, activity);
            return;
        }

        // The point is identified by the found item's category and id, with zero coordinates and
        // SEARCH as its specify method.
        EndPoint endPoint = new EndPoint(EndPoint.SpecifyMethod.SEARCH, 0, 0, foundCategoryType, foundItem.getId(), true, false, null);
        RouteConditions routeConditions = MapView.getRouteManager().getRouteConditions();
        // Whether this becomes the start or the finish is decided by the choice already made in
        // ChooseSpecifyMethodFragment.
        routeConditions.setEndPoint(ChooseSpecifyMethodFragment.getEndpointType(), endPoint);
        // RouteSearchActivity is started with the route search action only when both ends are now
        // set. Otherwise the tap just stores the point and no screen opens.
        if(routeConditions.isComplete()) {
            Intent intent = new Intent(activity, RouteSearchActivity.class);
            intent.setAction(Actions.RUN_FIND_ROUTE_ASYNC_TASK);
            activity.startActivity(intent);
        }
    }

    private static void onSearchQueryClicked(FoundItem foundItem, Activity activity) {
        SearchQuery searchQuery = null;
        // Saved queries are scanned in order and the first one whose id matches the item id is
        // used. If none matches, nothing happens.
        for (SearchQuery query : SearchHistory.getSearchQueries()) {
            if (query.getId() == foundItem.getId()) {
                searchQuery = query;
                break;
            }
        }

        if (searchQuery != null) {
            SearchActivity.constructFrom(new SearchActivityTemplate(searchQuery.getText(), false), activity);
            // A copy of the matched query is added back to the search history after the search
            // screen is started.
            SearchHistory.addSearchQuery(new SearchQuery(searchQuery));
        }
    }

    private static void onTagClicked(FoundItem foundItem, Activity activity) {
        GoogleAnalytics.sendEvent(activity, Mobile4geo.getAppContext().getString(R.string.ga_category_list), Mobile4geo.getAppContext().getString(R.string.ga_action_rubric_click), foundItem.getName());
        SearchHistory.addSearchQuery(new SearchQuery(foundItem.getName()));
        // The tag's organization ids are turned into a search result and shown under the tag name.
        // An analytics event and a history entry are recorded first.
        List<Long> ids = OrganizationToolKit.getOrganizationsIdsFromTag(foundItem.getId());
        SearchActivity.constructFrom(new SearchActivityTemplate(foundItem.getName(), false, SearchResultToolKit.organizationsToSearchResult(ids)), activity);
    }
}
