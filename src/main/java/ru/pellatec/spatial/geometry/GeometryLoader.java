/*
 * Loads binary geometry through the native loader and attaches it to the map's styled layers, then
 * swaps the binary R-tree to the given index file. Nothing happens unless both files exist. For
 * each loaded layer that the map has styles for, one GeometryLayer is built from the native arrays
 * and shared by all of those styles; layers without styles are skipped.
 */
package ru.pellatec.spatial.geometry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pellatec.impl.style.Map;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.jni.NativeLoader;
import ru.pellatec.rtree.BinRTree;

public class GeometryLoader {
    public GeometryLoader(File geometry, File rtree, Map map) throws IOException {
        if (geometry.exists() && rtree.exists()) {
            final short layersCount = NativeLoader.load(geometry.getAbsoluteFile().toString());

            for (short i = 0; i < layersCount; ++i) {
                final int layerId = NativeLoader.getLayerId(i);
                final List<StyledLayer> styledLayers = map
                        .getLayerStyles(layerId);
                if (styledLayers != null) {
                    final long[] geometryId = NativeLoader.geometriesId(i);
                    final long[] geoobjectsId = NativeLoader.geoobjectsId(i);
                    final int[] spatialDataOffset = NativeLoader
                            .spatialDataOffset(i);
                    final int[] spatialDataSize = NativeLoader
                            .spatialDataSize(i);
                    final GeometryLayer geometryLayer = new GeometryLayer(
                            layerId, geometryId, geoobjectsId,
                            spatialDataOffset, spatialDataSize);
                    for (final StyledLayer styledLayer : styledLayers) {
                        styledLayer.setGeometryLayer(geometryLayer);
                    }
                }
            }

            // Disposed only after every layer's arrays have been fetched.
            NativeLoader.dispose();
            // The previous index is closed before the new file is opened.
            BinRTree.close();
            BinRTree.open(rtree.getAbsoluteFile().toString());
        }
    }

}
