/*
 * Draws a stopping icon at the centre of each gathered geometry in a styled layer, using a
 * separate icon for geometries whose id is among the selected ids. render collects the geometries
 * for the dirty rects and loads each id into the shared reusableGeometry. It then picks and sizes
 * an icon, finds the path centre and draws the icon there before marking the layer state as
 * rendered. Icon sizes are multiplied by the inverse world scale, so the protrusion and offset
 * methods report the same extent in world units.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import org.apache.commons.lang3.ArrayUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.stream.Path;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class StoppingsDecorator extends AbstractLayerDecorator {
    /**
     * Both icons are static, so every instance shares them. They load when the class initialises,
     * so the application context must already be available at that point.
     */
    private static final Drawable stoppingIcon = getDrawable(R.drawable.stopping_icon);

    private static final Drawable selectedStoppingIcon = getDrawable(R.drawable.selected_stopping_icon);

    private static Drawable getDrawable(final int resource) {
        return Mobile4geo.getAppContext().getResources().getDrawable(resource);
    }

    public StoppingsDecorator() {}

    /**
     * Scratch array reused for every position. getPositionOf returns this same array, so each
     * result must be used before the next call.
     */
    private final float reusablePoint[] = new float[2];

    @Override
    public void render(final LayerDecoratorPaintingData data) {
        final StyledLayer layer = data.getLayer();
        final LayersRenderingState layerRenderingState = data.getLayerRenderingState();
        final long[] selectedIds = data.getSelectedGeometriesIds();
        final float scale = getWorldScale();

        // Must run before the loop, which walks geometriesInnerIds and refills reusableGeometry
        // for each id.
        gatherGeometries(layer, data.getDirtyRects(), layerRenderingState);

        final Canvas canvas = data.getCanvas();

        for (final Long id : geometriesInnerIds) {
            layer.reuse(reusableGeometry, id);
            // The shared drawable's bounds are reset for every geometry, right before it is drawn,
            // because the other geometries use the same icon.
            final Drawable drawable = getDrawable(selectedIds, scale);
            final float[] point = getPositionOf(reusableGeometry);

            render(drawable, point, canvas);
        }

        layerRenderingState.markAsRendered();
    }

    /**
     * Maps a radius of 1 through the inverse world transformation, which gives how many world
     * units one screen unit covers. Multiplying icon sizes by it keeps the icon the same size on
     * screen at any zoom.
     */
    private float getWorldScale() {
        return WorldTransformation.inverse().mapRadius(1);
    }

    private Drawable getDrawable(final long[] selectedIds, final float scale) {
        final Drawable drawable;

        if (!isGeometrySelected(reusableGeometry, selectedIds)) {
            drawable = stoppingIcon;
        } else {
            drawable = selectedStoppingIcon;
        }

        setBoundsOfDrawable(drawable, scale);

        return drawable;
    }

    private boolean isGeometrySelected(final Geometry geometry, final long[] selectedIds) {
        return ArrayUtils.contains(selectedIds, geometry.getId());
    }

    private void setBoundsOfDrawable(final Drawable drawable, final float scale) {
        // Example: a 32x48 icon at scale 0.5 gives bounds (-8,-12,8,12). An odd width such as 33
        // at scale 1 gives halfWidth 16, so the drawn width is 32.
        final int width = (int) (drawable.getIntrinsicWidth() * scale);
        final int height = (int) (drawable.getIntrinsicHeight() * scale);
        final int halfWidth = width / 2;
        final int halfHeight = height / 2;

        // The bounds are centred on the origin, so the icon is centred on the point that render
        // translates to.
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
    }

    private float[] getPositionOf(final Geometry geometry) {
        final Path path = geometry.getPath();

        reusablePoint[0] = path.centerX();
        reusablePoint[1] = path.centerY();

        return reusablePoint;
    }

    private void render(final Drawable drawable, final float[] point, final Canvas canvas) {
        // Translates to the point and flips by 180 degrees, then draws, then undoes the two steps
        // in reverse order. This leaves the canvas matrix as it was for the next geometry.
        canvas.translate(point[0], point[1]);
        canvas.rotate(180);
        drawable.draw(canvas);
        canvas.rotate(-180);
        canvas.translate(-point[0], -point[1]);
    }

    @Override
    public float getProtrusionFromGeometryEnvelope(final StyledLayer layer, final Geometry reusableGeometryToShare) {
        // Uses the larger side of the unselected icon. Example: 32x48 at scale 2 gives 96. The
        // selected icon's size is not considered.
        final float worldScale = getWorldScale();
        final float width = stoppingIcon.getIntrinsicWidth();
        final float height = stoppingIcon.getIntrinsicHeight();

        if (width > height) {
            return width * worldScale;
        } else {
            return height * worldScale;
        }
    }

    @Override
    public float[] getOffsetFromPointGeometryPosition() {
        final float worldScale = getWorldScale();
        // Minus half the scaled size on each axis. Example: 32x48 at scale 1 gives {-16, -24},
        // matching the centred bounds that setBoundsOfDrawable sets.
        final float offsetX = -(stoppingIcon.getIntrinsicWidth() * worldScale) / 2;
        final float offsetY = -(stoppingIcon.getIntrinsicHeight() * worldScale) / 2;

        return new float[] { offsetX, offsetY };
    }

    @Override
    public Paint.Cap getPaintStrokeCap() {
        return Paint.Cap.SQUARE;
    }
}
