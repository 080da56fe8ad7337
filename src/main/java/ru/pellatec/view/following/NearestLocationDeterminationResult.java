/*
 * Pairs a point found on a route with the index of the route segment it lies on.
 */
package ru.pellatec.view.following;

import ru.pellatec.system.Location;

public class NearestLocationDeterminationResult {

    private Location nearestLocation;
    private int nearestSegmentIndex;

    public NearestLocationDeterminationResult(Location nearestLocation, int nearestSegmentIndex) {
        this.nearestLocation = nearestLocation;
        this.nearestSegmentIndex = nearestSegmentIndex;
    }

    /**
     * Default result: a Location from its no-argument constructor and segment index -1, both
     * overwritten through the setters in determineNearestLocationOnRoute.
     */
    public NearestLocationDeterminationResult() {
        this(new Location(), -1);
    }

    public Location getNearestLocation() {
        return nearestLocation;
    }

    public void setNearestLocation(Location nearestLocation) {
        this.nearestLocation = nearestLocation;
    }

    public int getNearestSegmentIndex() {
        return nearestSegmentIndex;
    }

    public void setNearestSegmentIndex(int nearestSegmentIndex) {
        this.nearestSegmentIndex = nearestSegmentIndex;
    }
}
