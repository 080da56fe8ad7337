/*
 * Multi-choice dialog for organization filters. The offered filters travel in the fragment
 * arguments, and the current selection is copied in by the three-argument show. Each tick or
 * untick updates a private EnumSet, and Apply hands a copy of it to the listener. Ticking the
 * works-at filter also opens OrganizationWorksAtPicker, and the picked time is stored on that
 * filter as an hour-minute pair. The selection reaches the listener only on Apply, but time data
 * is set on the enum constant itself as soon as a time is picked, and cleared as soon as the
 * filter is unticked.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.commons.lang3.tuple.ImmutablePair;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.search.ui.OrganizationsFilter;

public final class OrganizationsFilterDialogFragment extends DialogFragment
        implements OrganizationWorksAtPicker.Listener {
    private static final String FILTER_DESCRIPTORS_BUNDLE =
            "ru.pellatec.impl.search.ui.fragments.OrganizationsFilterDialogFragment.FILTER_DESCRIPTORS_BUNDLE";
    private Listener listener;
    /**
     * Starts empty and is replaced by a copy in show, so the dialog never edits the set the caller
     * passed in.
     */
    private EnumSet<OrganizationsFilter> selectedFilters =
            EnumSet.noneOf(OrganizationsFilter.class);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static OrganizationsFilterDialogFragment newInstance(
            ArrayList<OrganizationsFilter> filterDescriptors) {
        final OrganizationsFilterDialogFragment f = new OrganizationsFilterDialogFragment();

        final Bundle args = new Bundle();
        // Kept in the arguments so the offered list survives fragment recreation, which requires
        // OrganizationsFilter to be Parcelable.
        args.putParcelableArrayList(FILTER_DESCRIPTORS_BUNDLE, filterDescriptors);
        f.setArguments(args);

        return f;
    }

    public void show(FragmentManager manager, String tag,
                     EnumSet<OrganizationsFilter> selectedFilters) {
        if (selectedFilters != null) {
            // copyOf on an EnumSet works even when the set is empty. A null selection falls back
            // to no filters.
            this.selectedFilters = EnumSet.copyOf(selectedFilters);
        } else {
            this.selectedFilters = EnumSet.noneOf(OrganizationsFilter.class);
        }
        // Only this overload preselects filters. The plain show(manager, tag) keeps whatever
        // selection the field already holds.
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final ArrayList<OrganizationsFilter> filterTypes = getArguments().
                getParcelableArrayList(FILTER_DESCRIPTORS_BUNDLE);

        // Both arrays are indexed like filterTypes, so the index a click reports maps back to the
        // same filter.
        final String[] itemTexts = new String[filterTypes.size()];
        final boolean[] checkedFilters = new boolean[filterTypes.size()];

        for (int i = 0; i < filterTypes.size(); i++) {
            itemTexts[i] = filterTypes.get(i).toString();
            // A row starts ticked when its filter is in the copied selection. For example, with
            // selection {WorksAt}, only the WorksAt row is pre-checked.
            checkedFilters[i] = selectedFilters.contains(filterTypes.get(i));
        }

        return buildDialog(filterTypes, itemTexts, checkedFilters);
    }

    private AlertDialog buildDialog(final ArrayList<OrganizationsFilter> filterTypes,
                                    final String[] itemTexts,
                                    final boolean[] checkedFilters) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Mobile4geo.getAppContext().getString(R.string.filters)).
                setMultiChoiceItems(itemTexts, checkedFilters,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                if (isChecked) {
                                    selectedFilters.add(filterTypes.get(which));
                                    // Only WorksAt needs extra input. A time picker opens on this
                                    // fragment's manager with this fragment as its listener. The
                                    // filter stays selected even if the picker closes without a
                                    // time.
                                    if (filterTypes.get(which).equals(OrganizationsFilter.WorksAt)) {
                                        final OrganizationWorksAtPicker timePicker =
                                                new OrganizationWorksAtPicker();
                                        timePicker.setListener(OrganizationsFilterDialogFragment.this);
                                        timePicker.show(
                                                OrganizationsFilterDialogFragment.this
                                                        .getFragmentManager(),
                                                "works_at_time_picker");
                                    }
                                } else {
                                    final OrganizationsFilter thisFilterType = filterTypes.get(which);
                                    selectedFilters.remove(thisFilterType);
                                    // Clears data on the enum constant, which is shared, so a
                                    // previously picked time is dropped everywhere that constant
                                    // is read.
                                    thisFilterType.setAdditionalData(null);
                                }
                            }
                        }).
                setPositiveButton(Mobile4geo.getAppContext().getString(R.string.apply),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // A copy is handed out so later ticks in this dialog do not
                                    // change the listener's set. As in show, copyOf accepts an
                                    // empty EnumSet.
                                    listener.onFiltersChosen(EnumSet.copyOf(selectedFilters));
                                }
                            }
                        });
        return builder.create();
    }

    @Override
    public void onTimePicked(int hourOfDay, int minute) {
        // The time is stored only while WorksAt is still selected, so if it was unticked before
        // the picker returned, the pick is discarded. For example, picking 9:05 stores the pair
        // (9, 5) on WorksAt.
        for (OrganizationsFilter filter : selectedFilters) {
            if (filter.equals(OrganizationsFilter.WorksAt)) {
                filter.setAdditionalData(new ImmutablePair<>(hourOfDay, minute));
            }
        }
    }

    public interface Listener {
        void onFiltersChosen(EnumSet<OrganizationsFilter> selectedFilters);
    }
}
