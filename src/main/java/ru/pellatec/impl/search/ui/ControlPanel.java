/*
 * Wires the sort, filters and map buttons of the search screen. The sort and filters buttons open
 * dialogs, and the dialogs report back through onSortTypeChosen and onFiltersChosen. Those store
 * the choice and tell listeners that the display options changed. The map button only forwards the
 * press to listeners. onSearchResultDisplayed must be called with each new result: it recomputes
 * which filters are offered and which buttons are enabled.
 */
package ru.pellatec.impl.search.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.OrganizationsSortType;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.ui.fragments.OrganizationsFilterDialogFragment;
import ru.pellatec.impl.search.ui.fragments.OrganizationsSortDialogFragment;
import ru.pellatec.system.OrganizationToolKit;

/**
 * The search screen's bar of sort, filters and map buttons. It keeps the chosen sort type and
 * filters, and offers only the filters that some of the found organizations can match.
 */
public final class ControlPanel implements OrganizationsSortDialogFragment.Listener,
        OrganizationsFilterDialogFragment.Listener {
    private final FragmentActivity activity;
    private final View sortButton;
    private final View filtersButton;
    private final View mapButton;
    private final List<ControlPanelListener> listeners = new ArrayList<ControlPanelListener>();
    /**
     * Filters that match at least one organization of the last displayed result. Empty when that
     * result's primary category is not a non-empty organization category.
     */
    private final ArrayList<OrganizationsFilter> applicableFilters =
            new ArrayList<OrganizationsFilter>();
    /**
     * The chosen filters. They are replaced as a whole, never changed in place, and callers only
     * ever get a copy of them.
     */
    private EnumSet<OrganizationsFilter> filters = EnumSet.noneOf(OrganizationsFilter.class);
    /**
     * RELEVANCE until the sort dialog reports another choice.
     */
    private OrganizationsSortType sortType = OrganizationsSortType.RELEVANCE;

    public ControlPanel(FragmentActivity activity, View controlPanelView) {
        this.activity = activity;
        sortButton = controlPanelView.findViewById(R.id.sort_button);
        filtersButton = controlPanelView.findViewById(R.id.filters_button);
        mapButton = controlPanelView.findViewById(R.id.map_button);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrganizationsSortDialogFragment dialog = new OrganizationsSortDialogFragment();
                dialog.setListener(ControlPanel.this);
                dialog.show(activity.getSupportFragmentManager(), "sort_dialog");
            }
        });
        filtersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chosen filter stays offered even when the new result has no match for it, so
                // it can still be unchosen.
                final ArrayList<OrganizationsFilter> offeredFilters =
                        new ArrayList<OrganizationsFilter>();
                // Going through values() keeps the offered filters in declaration order, whatever
                // order they were found or chosen in.
                for (OrganizationsFilter filter : OrganizationsFilter.values()) {
                    if (applicableFilters.contains(filter) || filters.contains(filter)) {
                        offeredFilters.add(filter);
                    }
                }
                final OrganizationsFilterDialogFragment dialog =
                        OrganizationsFilterDialogFragment.newInstance(offeredFilters);
                dialog.setListener(ControlPanel.this);
                dialog.show(activity.getSupportFragmentManager(), "filters_dialog",
                        filters);
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ControlPanelListener listener : listeners) {
                    listener.onMapButtonPressed();
                }
            }
        });
    }

    public void addListener(ControlPanelListener listener) {
        listeners.add(listener);
    }

    /**
     * Neither notifies listeners nor updates the filters button; the next onSearchResultDisplayed
     * recomputes the button from the emptied set.
     */
    public void clearSelectedFilters() {
        filters = EnumSet.noneOf(OrganizationsFilter.class);
    }

    public EnumSet<OrganizationsFilter> getFilters() {
        // A copy, so callers cannot change the panel's choice through the returned set.
        return EnumSet.copyOf(filters);
    }

    public OrganizationsSortType getSortType() {
        return sortType;
    }

    /**
     * Gets the result before filtering, so the filters offered do not shrink as filters are chosen.
     * Sort and map buttons work on organizations only.
     */
    public void onSearchResultDisplayed(SearchResult searchResult) {
        final FoundCategory primaryCategory = searchResult.getPrimaryFoundCategory();
        // A primary category of another type, or an empty organization category, counts as having
        // no organizations.
        final boolean hasOrganizations = primaryCategory.getType() == FoundCategory.Type.ORGANIZATION
                && !primaryCategory.isEmpty();
        // Cleared first, so a result without organizations keeps no filters from the previous
        // result.
        applicableFilters.clear();
        if (hasOrganizations) {
            final List<Long> organizationsIds = primaryCategory.getFoundItemsIds();
            for (OrganizationsFilter filter : OrganizationsFilter.values()) {
                // For example, with organization ids [3, 7], a filter is offered if it applies to
                // either of them.
                if (OrganizationToolKit.isFilterTypeApplicableForAnyOfOrganizations(filter,
                        organizationsIds)) {
                    applicableFilters.add(filter);
                }
            }
        }
        sortButton.setEnabled(hasOrganizations);
        mapButton.setEnabled(hasOrganizations);
        // The button stays enabled when nothing is applicable but a filter is still chosen, so the
        // choice can be undone.
        final boolean filtersEnabled = !applicableFilters.isEmpty() || !filters.isEmpty();
        // Listeners hear only actual changes: if two results in a row both disable the button, the
        // second one fires nothing.
        if (filtersButton.isEnabled() != filtersEnabled) {
            filtersButton.setEnabled(filtersEnabled);
            for (ControlPanelListener listener : listeners) {
                listener.onFilterButtonEnablingChanged(filtersEnabled);
            }
        }
    }

    @Override
    public void onSortTypeChosen(OrganizationsSortType sortType) {
        this.sortType = sortType;
        // The notification carries no value; listeners can read the new choice through
        // getSortType.
        fireDisplayOptionsChanged();
    }

    @Override
    public void onFiltersChosen(EnumSet<OrganizationsFilter> selectedFilters) {
        // The dialog's set is stored as it is, without a copy.
        filters = selectedFilters;
        fireDisplayOptionsChanged();
    }

    private void fireDisplayOptionsChanged() {
        for (ControlPanelListener listener : listeners) {
            listener.onDisplayOptionsChanged();
        }
    }
}
