package ru.pellatec.towns.ui;

import android.view.LayoutInflater;
import android.view.View;

import ru.pellatec.R;

/**
 * Row shown when the internet is unavailable; it never takes clicks or checks.
 */
final class TownsAdapterNoConnectionElement implements TownsAdapterElement {

    @Override
    public View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.town_list_connection_unavailable, null);
    }

    @Override
    public void update(View view) {
        // Clears any click handler left by a recycled row.
        view.setOnClickListener(null);
    }

    @Override
    public boolean ownsView(View view) {
        // Recognised by its content id so getView reuses only views of this layout.
        return view.findViewById(R.id.town_list_connection_unavailable_content) != null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        //We don't allow to assign click listener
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
