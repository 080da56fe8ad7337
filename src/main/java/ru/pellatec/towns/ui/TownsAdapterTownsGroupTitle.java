/*
 * Base for section header rows in the town list: subclasses supply the heading through
 * getTitleText, and update writes it into a row inflated from the title layout. Header rows have
 * no check box or click action, so the check and click setters do nothing.
 */
package ru.pellatec.towns.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pellatec.R;

abstract class TownsAdapterTownsGroupTitle implements TownsAdapterElement {

    private final Context context;

    public TownsAdapterTownsGroupTitle(final Context context) {
        this.context = context;
    }

    @Override
    public void setChecked(boolean isChecked) { }

    @Override
    public void setOnCheckingClickListener(OnCheckingClickListener onCheckingClickListener) { }

    @Override
    public void setOnClickListener(android.view.View.OnClickListener onClickListener) { }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.town_list_town_title, null);
    }

    @Override
    public void update(View view) {
        // Clears any click listener left on the view, so the header row does not respond to taps.
        view.setOnClickListener(null);
        final TextView titleNameTextView = (TextView) view.findViewById(R.id.title_name);
        titleNameTextView.setText(getTitleText());
    }

    @Override
    public boolean ownsView(View view) {
        final View titleView = view.findViewById(R.id.town_list_town_title_content);
        if (titleView != null) {
            final TextView titleNameTextView = (TextView) titleView.findViewById(R.id.title_name);
            // All title rows share one layout, so the displayed text is what tells which header
            // owns the view.
            return titleNameTextView.getText().toString().equals(getTitleText());
        } else {
            return false;
        }
    }

    protected Context getContext() {
        return context;
    }

    public abstract String getTitleText();
}
