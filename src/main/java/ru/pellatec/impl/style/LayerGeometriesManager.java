/*
 * Per-layer geometry access: load a geometry by id, find ids intersecting a rectangle, and
 * translate between layer-local and geometry ids.
 */
package ru.pellatec.impl.style;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import ru.pellatec.spatial.geometry.Geometry;

public interface LayerGeometriesManager {
    void reuse(Geometry geometry, long id);

    List<Long> query(Rect rect);

    List<Long> query(RectF rectF);

    long getGeometryIdBy(long geometryLayerId);

    long getInnerGeometryIdBy(long geometryId);
}
