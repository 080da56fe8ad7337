/*
 * Computes the largest and smallest allowed views from the full extent and the map's width and
 * height, and corrects view rectangles against them in place. onTownGeometryLoaded rereads the
 * full extent before onMapSizesChanged rebuilds both limits from it. validateViewPort fixes the
 * aspect ratio, then clamps the size to the limits and finally pulls the centre into the full
 * extent. offsetViewPort shifts a rectangle and repeats only that last step.
 */
package ru.pellatec.view.viewport;

import android.graphics.Rect;

import ru.pellatec.rtree.FullExtent;
import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.system.TownListener;
import ru.pellatec.view.MapData;
import ru.pellatec.view.SizeToolkit;

public final class ViewPortLimitation implements TownListener {
    /**
     * Side of the square minimum view before fixAspectRatio adjusts it.
     */
    private static final int MIN_SIZE = 200;

    private final MapData mapData;

    private final Rect fullExtent = new Rect();
    private final Rect minViewPort = new Rect();
    private final Rect maxViewPort = new Rect();

    private final ImmutableRectShell minViewPortShell = new ImmutableRectShell(minViewPort);
    private final ImmutableRectShell maxViewPortShell = new ImmutableRectShell(maxViewPort);

    public ViewPortLimitation(MapData mapData) {
        this.mapData = mapData;

        onTownGeometryLoaded();
    }

    public boolean isValid() {
        // Limits built from a zero map width or height are reported as unusable.
        return mapData.getWidth() != 0 && mapData.getHeight() != 0;
    }

    @Override
    public void onTownGeometryLoaded() {
        fullExtent.set(FullExtent.getBounds());
        onMapSizesChanged();
    }

    void onMapSizesChanged() {
        maxViewPort.set(fullExtent);
        SizeToolkit.fixAspectRatio(maxViewPort, mapData.getWidth(), mapData.getHeight());
        SizeToolkit.resizeToIncludeWithKeepingAspectRatio(maxViewPort, fullExtent);

        minViewPort.set(0, 0, MIN_SIZE, MIN_SIZE);
        SizeToolkit.fixAspectRatio(minViewPort, mapData.getWidth(), mapData.getHeight());
    }

    public ImmutableRectShell getMinViewPort() {
        return minViewPortShell;
    }

    public Rect getMinViewPortCopy() {
        return new Rect(minViewPort);
    }

    public ImmutableRectShell getMaxViewPort() {
        return maxViewPortShell;
    }

    public Rect getMaxViewPortCopy() {
        return new Rect(maxViewPort);
    }

    public void validateViewPort(Rect viewPort) {
        SizeToolkit.fixAspectRatio(viewPort, mapData.getWidth(), mapData.getHeight());
        // The early return leaves an already valid view untouched apart from the aspect-ratio fix.
        if (isViewPortValid(viewPort)) {
            return;
        }

        validateZoomOf(viewPort);
        validateCenterOf(viewPort);
    }

    private void validateZoomOf(Rect viewPort) {
        if (isViewPortTooFar(viewPort)) {
            // A view wider or taller than allowed is replaced by the whole maximum view, losing
            // its own centre.
            viewPort.set(maxViewPort);
        } else if (isViewPortTooClose(viewPort)) {
            // minViewPort is moved onto the view's centre, so its stored position changes with
            // each call while its size stays the same; the view is then grown to include it.
            offsetViewPort(minViewPort,
                    viewPort.centerX() - minViewPort.centerX(),
                    viewPort.centerY() - minViewPort.centerY());

            RectToolkit.expandToInclude(viewPort, minViewPort);
        }
    }

    private void validateCenterOf(Rect viewPort) {
        // Shifts each axis just far enough to put the centre on the nearest edge: with
        // fullExtent.left at 0 and a centre x of -50, the view moves 50 to the right.
        if (!fullExtent.contains(viewPort.centerX(), viewPort.centerY())) {
            if (viewPort.centerX() < fullExtent.left) {
                offsetViewPort(viewPort, fullExtent.left - viewPort.centerX(), 0);
            } else if (fullExtent.right < viewPort.centerX()) {
                offsetViewPort(viewPort, fullExtent.right - viewPort.centerX(), 0);
            }

            if (viewPort.centerY() < fullExtent.top) {
                offsetViewPort(viewPort, 0, fullExtent.top - viewPort.centerY());
            } else if (fullExtent.bottom < viewPort.centerY()) {
                offsetViewPort(viewPort, 0, fullExtent.bottom - viewPort.centerY());
            }
        }
    }

    public void moveViewPort(Rect viewPort, int newX, int newY) {
        offsetViewPort(viewPort, newX - viewPort.centerX(), newY - viewPort.centerY());
    }

    public void offsetViewPort(Rect viewPort, int dx, int dy) {
        viewPort.offset(dx, dy);
        validateCenterOf(viewPort);
    }

    public boolean isViewPortValid(Rect viewPort) {
        // Rect.contains excludes the right and bottom edges, where validateCenterOf can leave the
        // centre, so testing one unit back accepts a centre lying on either of those edges.
        boolean isCenterInBounds = fullExtent.contains(viewPort.centerX(), viewPort.centerY())
                || fullExtent.contains(viewPort.centerX() - 1, viewPort.centerY())
                || fullExtent.contains(viewPort.centerX(), viewPort.centerY() - 1);
        return isCenterInBounds && !isViewPortTooFar(viewPort) && !isViewPortTooClose(viewPort);
    }

    private boolean isViewPortTooFar(Rect viewPort) {
        return viewPort.width() > maxViewPort.width() || viewPort.height() > maxViewPort.height();
    }

    private boolean isViewPortTooClose(Rect viewPort) {
        return viewPort.width() < minViewPort.width() || viewPort.height() < minViewPort.height();
    }
}
