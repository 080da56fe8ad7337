/*
 * Header for the downloadable towns section, with its text taken from the downloadable_towns
 * string through the context.
 */
package ru.pellatec.towns.ui;

import android.content.Context;

import ru.pellatec.R;

final class TownsAdaptersDownloadableTownsTitle extends TownsAdapterTownsGroupTitle {
    public TownsAdaptersDownloadableTownsTitle(Context context) {
        super(context);
    }

    @Override
    public String getTitleText() {
        return getContext().getString(R.string.downloadable_towns);
    }
}
