package ru.pellatec.view;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pellatec.impl.style.StyledLayer;

/**
 * It is situation, when temporal geometry must have it's own "invertion". But geom has inversion
 * signature, inverter is private and can't make temporal "inversion", because it uses data from layer, and temporal
 * object may have it's own styler. I decide to make my own class for this task.
 */
public class GeometryMap {
    private Map<StyledLayer, Set<Integer>> indexMap = new HashMap<StyledLayer, Set<Integer>>();

    public void clear() {
        indexMap.clear();
    }

    public Set<StyledLayer> keySet() {
        return indexMap.keySet();
    }

    public Set<Integer> get(StyledLayer layer) {
        return indexMap.get(layer);
    }

    public void put(StyledLayer layer, Set<Integer> indexes) {
        // The set is copied, so later changes to the caller's set do not reach this map.
        indexMap.put(layer, new HashSet<Integer>(indexes));
    }

    /**
     * Adds one index, creating the layer's set on first use; a repeated index is stored once.
     */
    public void put(StyledLayer layer, Integer index) {
        Set<Integer> indexes = indexMap.get(layer);
        if (indexes == null) {
            indexes = new HashSet<Integer>();
            indexMap.put(layer, indexes);
        }
        indexes.add(index);
    }
}
