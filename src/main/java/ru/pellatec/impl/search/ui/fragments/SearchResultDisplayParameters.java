/*
 * Immutable holder for the two options SearchResultFragment reads per row: brief mode hides the
 * secondary description and distance, and a null location hides the distance.
 */
package ru.pellatec.impl.search.ui.fragments;

import ru.pellatec.system.Location;

public class SearchResultDisplayParameters {

    private final Location userLocation;

    private final boolean isBrief;

    public SearchResultDisplayParameters(Location userLocation, boolean isBrief) {
        this.userLocation = userLocation;
        this.isBrief = isBrief;
    }


    public Location getUserLocation() {
        return userLocation;
    }

    public boolean isBrief() {
        return isBrief;
    }
}
