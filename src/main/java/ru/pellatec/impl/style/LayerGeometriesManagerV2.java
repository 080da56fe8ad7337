/*
 * Geometry access for layers on the database model: a geometry is loaded by pointing it at an id
 * within this layer, queries go to DBRtree, and ids are the same on both sides, so both mapping
 * methods return their argument unchanged.
 */
package ru.pellatec.impl.style;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import ru.pellatec.rtree.DBRtree;
import ru.pellatec.spatial.geometry.Geometry;

public final class LayerGeometriesManagerV2 implements LayerGeometriesManager {
    private final long layerId;

    public LayerGeometriesManagerV2(final long layerId) {

        this.layerId = layerId;
    }

    @Override
    public void reuse(Geometry geometry, long id) {
        geometry.switchTo(Geometry.Mode.DB);
        geometry.getDBGeometry().setTo(id, layerId);
    }

    @Override
    public List<Long> query(Rect rect) {
        return DBRtree.query(layerId, rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public List<Long> query(RectF rectF) {
        // Same widening as LayerGeometriesManagerV1: rounded edges move one unit outward, so the
        // integer box contains the float rectangle.
        return DBRtree.query(layerId, Math.round(rectF.left) - 1, Math.round(rectF.top) - 1,
                Math.round(rectF.right) + 1, Math.round(rectF.bottom) + 1);
    }

    @Override
    public long getGeometryIdBy(long geometryLayerId) {
        return geometryLayerId;
    }

    @Override
    public long getInnerGeometryIdBy(long geometryId) {
        return geometryId;
    }
}
