/*
 * Interface for lifting the launch menu panel, updating the card for a selection, and asking about
 * the map screen and its context.
 */
package ru.pellatec.mapactivity;

import android.content.Context;

public interface MapControlsManipulator {
    void liftLaunchMenuPanel();

    boolean isMapScreenActiveNow();

    void updateCardForSelection(UiSelection selection);

    int mapInstancesCount();

    Context getContext();
}
