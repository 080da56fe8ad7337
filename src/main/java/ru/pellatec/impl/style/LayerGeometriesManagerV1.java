/*
 * Geometry access for layers on the binary model: loading and id mapping go through a
 * GeometryLayer attached with setGeometryLayer, while rectangle queries go to BinRTree keyed by
 * the layer id.
 */
package ru.pellatec.impl.style;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import ru.pellatec.rtree.BinRTree;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.spatial.geometry.GeometryLayer;
import ru.pellatec.system.CollectionsToolKit;

public final class LayerGeometriesManagerV1 implements LayerGeometriesManager {

    private final long layerId;
    private GeometryLayer geometryLayer;

    public LayerGeometriesManagerV1(long layerId) {
        this.layerId = layerId;
    }

    public void setGeometryLayer(GeometryLayer geometryLayer) {
        this.geometryLayer = geometryLayer;
    }

    @Override
    public void reuse(Geometry geometry, long id) {
        // Until a GeometryLayer is attached this does nothing; ids above Integer.MAX_VALUE are
        // skipped because the binary layer takes int ids.
        if (geometryLayer == null || id > Integer.MAX_VALUE)
            return;

        geometry.switchTo(Geometry.Mode.BIN);
        geometryLayer.reuse(geometry.getBinGeometry(), (int) id);
    }

    @Override
    public long getGeometryIdBy(long geometryLayerId) {
        // Same int limit as reuse; -1 means no attached layer or an id out of range.
        if (geometryLayer == null || geometryLayerId > Integer.MAX_VALUE)
            return -1;

        return geometryLayer.getIdOf((int) geometryLayerId);
    }

    @Override
    public long getInnerGeometryIdBy(long geometryId) {
        return (geometryLayer == null) ? -1 : geometryLayer.getGeometry(geometryId);
    }

    @Override
    public List<Long> query(Rect rect) {
        return CollectionsToolKit.intArrayToLongList(BinRTree.query((int) layerId, rect.left, rect.top, rect.right, rect.bottom));
    }

    @Override
    public List<Long> query(RectF rectF) {

        // Rounds each edge, then pushes it one unit outward, e.g. left 10.4 and right 20.6 become
        // 9 and 22, so the integer box always contains the float rectangle.
        return CollectionsToolKit.intArrayToLongList(BinRTree.query((int) layerId, Math.round(rectF.left) - 1, Math.round(rectF.top) - 1,
                Math.round(rectF.right) + 1, Math.round(rectF.bottom) + 1));
    }
}
