/*
 * Row for an installed town, drawn with the installed background and an update marker that is
 * shown or hidden together with the check box.
 */
package ru.pellatec.towns.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;

final class TownsAdaptersInstalledTown extends TownsAdapterTownElement {

    public TownsAdaptersInstalledTown(TownDescriptor townDescriptor) {
        super(townDescriptor);
    }

    @Override
    public void update(View view) {
        super.update(view);
        final TextView update = (TextView) view.findViewById(R.id.update_available);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        // Must run after super.update, which sets the check box visibility that is copied here.
        update.setVisibility(checkBox.getVisibility());
        final View townContent = view.findViewById(R.id.town_content);
        townContent.setBackgroundResource(R.xml.bg_installed_town);
    }
}
