/*
 * Pairs a simplified point list with an integer-to-integer map of point indices; both are plain
 * fields set through the constructor or setters.
 */
package ru.pellatec.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolylineSimplifyResult {
    private List<PointD> polyline;

    private Map<Integer, Integer> indexCorrespondenceMap;

    public PolylineSimplifyResult(List<PointD> polyline, Map<Integer, Integer> indexCorrespondenceMap) {
        this.polyline = polyline;
        this.indexCorrespondenceMap = indexCorrespondenceMap;
    }

    /**
     * Starts with an empty point list and an empty index map.
     */
    public PolylineSimplifyResult() {
        this(new ArrayList<PointD>(), new HashMap<Integer, Integer>());
    }

    public List<PointD> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<PointD> polyline) {
        this.polyline = polyline;
    }

    public Map<Integer, Integer> getIndexCorrespondenceMap() {
        return indexCorrespondenceMap;
    }

    public void setIndexCorrespondenceMap(Map<Integer, Integer> indexCorrespondenceMap) {
        this.indexCorrespondenceMap = indexCorrespondenceMap;
    }
}
