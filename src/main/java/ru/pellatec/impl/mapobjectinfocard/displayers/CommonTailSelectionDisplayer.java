/*
 * Shows selected organizations as search results. display switches the card to the search result
 * view and fills it from the stored id list. One constructor reads the ids from a selection state;
 * the other takes them directly.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.support.v4.app.FragmentActivity;

import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.search.SearchResultToolKit;
import ru.pellatec.impl.search.ui.fragments.SearchResultDisplayParameters;
import ru.pellatec.impl.search.ui.fragments.SearchResultFragment;
import ru.pellatec.view.impl.selection.SelectionState;

public class CommonTailSelectionDisplayer implements SelectionTailDisplayer {

	final protected FragmentActivity activity;
    /**
     * May be null, for example when the selection state has no organizations; display treats null
     * as empty.
     */
    private List<Long> organizationIds;

	public CommonTailSelectionDisplayer(SelectionState state, FragmentActivity activity) {
        organizationIds = state.getSelectedOrganizations();
		this.activity = activity;
	}

    public CommonTailSelectionDisplayer(List<Long> organizations, FragmentActivity activity) {
        organizationIds = organizations;
        this.activity = activity;
    }

	@Override
	public void display() {

        SearchResultFragment searchFragment = (SearchResultFragment)InfoCardSelector.selectView(InfoCardSelector.SearchingResult, activity);
        // A null id list is shown as an empty result instead of being passed on as null.
        searchFragment.display(
                SearchResultToolKit.organizationsToSearchResult(organizationIds == null ? Collections.<Long>emptyList() : organizationIds),
                new SearchResultDisplayParameters(null, true),
                null
        );
	}

}
