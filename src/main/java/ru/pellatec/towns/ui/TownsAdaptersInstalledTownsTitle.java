/*
 * Header for the installed towns section; unlike the other headers, it looks up its string for the
 * default locale's language rather than through the stored context.
 */
package ru.pellatec.towns.ui;

import android.content.Context;

import java.util.Locale;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;

final class TownsAdaptersInstalledTownsTitle extends TownsAdapterTownsGroupTitle {
    public TownsAdaptersInstalledTownsTitle(Context context) {
        super(context);
    }
    @Override
    public String getTitleText() {
        return Mobile4geo.getLocalizedString(Locale.getDefault().getLanguage(), R.string.installed_towns_databases);
    }
}
