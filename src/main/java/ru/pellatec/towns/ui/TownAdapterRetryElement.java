/*
 * Shows a retry row in the towns list and ignores checking. It remembers the last view it bound,
 * so a click listener set before or after binding still reaches the row.
 */
package ru.pellatec.towns.ui;

import android.view.LayoutInflater;
import android.view.View;

import ru.pellatec.R;

final class TownAdapterRetryElement implements TownsAdapterElement {
    private View.OnClickListener onClickListener;
    private View lastView;

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.town_list_retry, null);
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public void update(View view) {
        lastView = view;
        lastView.setOnClickListener(onClickListener);
    }

    @Override
    public boolean ownsView(View view) {
        return view.findViewById(R.id.town_list_retry_content) != null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        // Until update has run there is no view to attach to, and update then applies the stored
        // listener.
        if (lastView != null) {
            lastView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setOnCheckingClickListener(TownsAdapterElement.OnCheckingClickListener onCheckingClickListener) {
    }
}
