package ru.pellatec.towns.ui;

import java.util.Comparator;

public class TownsDistanceComparator implements Comparator<TownsAdaptersDownloadableTown> {

    private final double[] position;

    public TownsDistanceComparator(double[] position) {
        this.position = position;
    }

    @Override
    public int compare(TownsAdaptersDownloadableTown lhs, TownsAdaptersDownloadableTown rhs) {
        // The distances are compared exactly, so only equal distances compare equal; the
        // order follows plain planar distance of the coordinate pair.
        return Double.compare(distance(lhs.getRegionCenter(), position), distance(rhs.getRegionCenter(), position));
    }

    public static double distance(final double[] a, final double[] b) {
        // Plain Euclidean distance over the first two elements; both arrays need at least two of
        // them.
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
