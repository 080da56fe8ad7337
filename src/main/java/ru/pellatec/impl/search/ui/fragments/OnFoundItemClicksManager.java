/*
 * Routes a click on a found item to an action chosen by its category type. Addresses and streets
 * are selected on the map, organizations are loaded from the database and opened on the map, and
 * saved queries and tags reopen the search screen. Most paths also record a name in the search
 * history, and organization and tag clicks send an analytics event. All methods are static, and
 * the constructor is protected, so instances can only be made from subclasses or the same package.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Organization;
import ru.pellatec.impl.history.SearchHistory;
import ru.pellatec.impl.history.SearchQuery;
import ru.pellatec.impl.queries.OrganizationByIdQuery;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.SearchResultToolKit;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.OrganizationToolKit;
import ru.pellatec.system.SoftKeyboardManager;

public class OnFoundItemClicksManager {
    protected OnFoundItemClicksManager() {
    }
    
    public static void onFoundItemClicksManager(FoundItem item, FoundCategory.Type type, Activity hostActivity) {
        switch (type) {
            case ADDRESS:
                onGeoobjectClicked(item, hostActivity);
                break;
            case STREET:
                onGeoobjectClicked(item, hostActivity);
                break;
            case ORGANIZATION:
                onOrganizationClicked(item, hostActivity);
                break;
            case SEARCHQUERY:
                onSearchQueryClicked(item, hostActivity);
                break;
            case TAG:
                onTagClicked(item, hostActivity);
                break;
            case NONE:
                // A NONE item does nothing and, unlike an unhandled type, logs nothing.
                break;
            default:
                // Reached by any enum value that has no case above. It logs an error and takes no
                // action.
                Log.e("4geo", OnFoundItemClicksManager.class.toString() + ": Some type of FoundCategory is not checked!");
                break;
        }
    }

//    Callback. This function is called when the item was clicked
    protected static void onOrganizationClicked(FoundItem item, Activity hostActivity) {
        // Looks up the full record by the item's id. If the lookup gives null, the click is
        // ignored and no analytics event is sent.
        final Organization organization = getOrganization(item);
        if (organization != null) {
            // The event label has the form "<secondary description>, <name>".
            GoogleAnalytics.sendEvent(hostActivity, Mobile4geo.getAppContext().getString(R.string.ga_category_list),
                    Mobile4geo.getAppContext().getString(R.string.ga_action_organization_click),
                    item.getSecondaryDescription() + ", " + item.getName());
            // This is an exact class match, so a subclass of MapActivity takes the intent path.
            // Inside MapActivity itself, the organization is opened by id and no history entry is
            // written.
            if (hostActivity.getClass() == MapActivity.class) {
                MapActivity.openOrganization(organization.getId(), hostActivity);
            } else {
                // From any other screen, MapActivity is started with the show-organization action
                // and the whole organization as an extra. Before it starts, the name with comment
                // is saved to history and the keyboard is hidden.
                final Intent intent = new Intent(hostActivity, MapActivity.class);
                intent.setAction("ru.pellatec.OrganizationActivity.SHOW_ORGANIZATION");
                intent.putExtra("ru.pellatec.impl.database.COMMON_ORGANIZATION", organization);
                SearchHistory.addSearchQuery(new SearchQuery(organization.getNameWithComment()));
                SoftKeyboardManager.hide(hostActivity);
                hostActivity.startActivity(intent);
            }
        }
    }
    
    private static void onSearchQueryClicked(FoundItem item, Activity hostActivity) {
        final List<SearchQuery> history = SearchHistory.getSearchQueries();
        SearchQuery query = null;
        // Items built by SearchResultHistoryCreator carry the query's id, which is what this loop
        // matches on.
        for (SearchQuery existedQuery : history) {
            if (existedQuery.getId() == item.getId()) {
                query = existedQuery;
                break;
            }
        }

        // If no history entry has that id, the click does nothing.
        if (query != null) {
            SearchActivity.constructFrom(new SearchActivityTemplate(query.getText(), false), hostActivity);
            // A new query built from the matched one is added to history after the search screen
            // is started.
            SearchHistory.addSearchQuery(new SearchQuery(query));
        }
    }

    private static void onTagClicked(FoundItem item, Activity hostActivity) {
        GoogleAnalytics.sendEvent(hostActivity, Mobile4geo.getAppContext().getString(R.string.ga_category_list),
                Mobile4geo.getAppContext().getString(R.string.ga_action_rubric_click), item.getName());
        SearchHistory.addSearchQuery(new SearchQuery(item.getName()));

        // Tag clicks skip the text search. The tag's organization ids are turned into a ready
        // result, and the tag name becomes the query text.
        final List<Long> ids = OrganizationToolKit.getOrganizationsIdsFromTag(item.getId());
        SearchActivity.constructFrom(new SearchActivityTemplate(item.getName(), false, SearchResultToolKit.organizationsToSearchResult(ids)), hostActivity);
    }

    protected static void onGeoobjectClicked(FoundItem item, Activity hostActivity) {
        // The id is passed as a string together with the display name, and the name is then saved
        // to history.
        MapActivity.selectGeoobject(hostActivity, String.valueOf(item.getId()), item.getName());
        SearchHistory.addSearchQuery(new SearchQuery(item.getName()));
    }
    
    private static Organization getOrganization(FoundItem item) {
        final OrganizationByIdQuery query = new OrganizationByIdQuery(String.valueOf(item.getId()));
        // onOrganizationClicked treats a null result as not found.
        return DatabaseHelper.executeOne(query);
    }
}
