/*
 * Tracks which layer indexes to draw in a pass. Base layers are the style indexes whose layer ids
 * are 1, 13 or 15. They are collected when town geometry loads, or at once if it has already
 * loaded. reset chooses the layers recorded by layerRendered since the last resetAllLayers, or the
 * base layers if none were recorded.
 */
package ru.pellatec.view.impl.render;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.TownListener;

public class RenderValidator implements TownListener {

    private List<Integer> baseLayersId = Arrays.asList(new Integer[] { 1, 13, 15 });

    private TreeSet<Integer> baseLayers = new TreeSet<Integer>();

    private TreeSet<Integer> lastTimeRendered = new TreeSet<Integer>();

    private TreeSet<Integer> layersToRender = new TreeSet<Integer>();

    public RenderValidator() {
        Configuration.addTownListener(this);

        if (!Configuration.isLoading()) {
            onTownGeometryLoaded();
        }
    }

    @Override
    public void onTownGeometryLoaded() {
        List<StyledLayer> layerStyles = Configuration.getMap().getAllLayerStyles();

        for (int i = 0; i < layerStyles.size(); i++) {
            if (baseLayersId.contains(layerStyles.get(i).getLayerId())) {
                // The style list position is stored, not the layer id.
                baseLayers.add(i);
            }
        }
    }

    public boolean isBaseLayer(int layerIndex) {
        // Tests membership in the set that reset chose, not in the base layer set.
        return layersToRender.contains(layerIndex);
    }

    public boolean isLast(int useLayerIndex) {
        // Returns true for an empty set, or for an index at or beyond the highest chosen index.
        return layersToRender.size() == 0 || useLayerIndex >= layersToRender.last();
    }

    public void reset() {
        layersToRender.clear();

        if (lastTimeRendered.size() == 0) {
            layersToRender.addAll(baseLayers);
        } else {
            layersToRender.addAll(lastTimeRendered);
        }
    }

    public void layerRendered(int index) {
        lastTimeRendered.add(index);
    }

    public void resetAllLayers() {
        lastTimeRendered.clear();
    }
};
