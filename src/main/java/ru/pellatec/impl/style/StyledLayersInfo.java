/*
 * Static registry of layer ids that use the database geometries model; StyledLayer consults it
 * whenever its layer id is set, and ROUTES_LAYER_ID is one of them.
 */
package ru.pellatec.impl.style;

import java.util.HashSet;
import java.util.Set;

public final class StyledLayersInfo {
    public final static int ROUTES_LAYER_ID = 65536;

    private StyledLayersInfo() {}

    private static final Set<Long> LAYERS_WITH_NEW_MODEL_IDS = new HashSet<>();

    static {
        // Layers that use the new geometries model
        LAYERS_WITH_NEW_MODEL_IDS.add(32768L);
        LAYERS_WITH_NEW_MODEL_IDS.add(65536L);
    }

    public static boolean shouldUserNewGeometriesModelFor(long layerId) {
        return LAYERS_WITH_NEW_MODEL_IDS.contains(layerId);
    }
}
