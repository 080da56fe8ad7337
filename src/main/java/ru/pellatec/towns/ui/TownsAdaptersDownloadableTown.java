/*
 * Row for a town that can be downloaded: it hides the update marker, sets the downloadable
 * background, and carries a region center that TownsDistanceComparator uses to sort rows by
 * distance.
 */
package ru.pellatec.towns.ui;

import android.view.View;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.towns.TownUpdateData;

final class TownsAdaptersDownloadableTown extends TownsAdapterTownElement {

    /**
     * Holds TownUpdateData.REGION_CENTER_NOT_SET until setRegionCenter is called; the comparator
     * reads indices 0 and 1.
     */
    private double[] regionCenter = TownUpdateData.REGION_CENTER_NOT_SET;

    public TownsAdaptersDownloadableTown(TownDescriptor townDescriptor) {
        super(townDescriptor);
    }

    @Override
    public void update(View view) {
        super.update(view);
        final TextView update = (TextView) view.findViewById(R.id.update_available);
        update.setVisibility(View.GONE);
        final View townContent = view.findViewById(R.id.town_content);
        townContent.setBackgroundResource(R.xml.bg_downloadabale_town);
    }

    public double[] getRegionCenter() {
        return regionCenter;
    }

    public void setRegionCenter(double[] regionCenter) {
        this.regionCenter = regionCenter;
    }
}
