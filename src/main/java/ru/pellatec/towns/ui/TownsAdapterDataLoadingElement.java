package ru.pellatec.towns.ui;

import android.view.LayoutInflater;
import android.view.View;

import ru.pellatec.R;

/**
 * Placeholder row shown while the list of downloadable towns is being fetched; it never takes
 * clicks or checks.
 */
final class TownsAdapterDataLoadingElement implements TownsAdapterElement {

    @Override
    public View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.town_list_data_loading, null);
    }

    @Override
    public void update(View view) {
        // Clears any click handler left by a recycled row.
        view.setOnClickListener(null);
    }

    @Override
    public boolean ownsView(View view) {
        return view.findViewById(R.id.town_list_data_loading_content) != null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        //Do nothing
    }

    @Override
    public void setChecked(boolean isChecked) {
        //We don't allow to check this stub element
    }

    @Override
    public void setOnCheckingClickListener(OnCheckingClickListener listener) {
        //We don't allow to check this stub element
    }
}
