/*
 * Contract for one list row: inflate its view, recognise a reusable view, bind data, and accept
 * check state and click listeners.
 */
package ru.pellatec.towns.ui;

import android.view.LayoutInflater;
import android.view.View;

interface TownsAdapterElement {
    View inflate(LayoutInflater inflater);

    void update(View view);

    boolean ownsView(View view);

    void setChecked(boolean isChecked);

    void setOnCheckingClickListener(OnCheckingClickListener listener);

    void setOnClickListener(View.OnClickListener listener);

    public interface OnCheckingClickListener {
        void onClick(TownsAdapterElement element);
    }
}
