/*
 * Keeps the world bounds of the last cached image and the screen size, and works out which screen
 * areas must be redrawn after the view moves. dirtyRects maps the cached bounds to screen space
 * and records their top-left corner as the offset for drawing the cached bitmap. It then fills an
 * accumulator with up to four strips that the cached image does not cover. setScreenBounds must
 * run before dirtyRects, and it empties the cached bounds, so the next call normally marks the
 * whole screen dirty. The rect fields are reused on every call, so a rect returned by map is
 * overwritten by the next call.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Rect;
import android.graphics.RectF;

import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.RectCachedList;

public class CachedRender {
    private int offsetX;
    private int offsetY;

    private final RectF cachedBounds = new RectF();
    private final Rect screenBounds = new Rect();
    private final RectF mappedRectF = new RectF();
    private final Rect mappedRect = new Rect();

    /**
     * Fills the accumulator with the screen areas not covered by the cached image and stores the offset of the
     * cached image on the screen.
     * 
     * @param mapper - world to screen transform matrix
     * @return Rect in screen coords - this is how much space world image don't need to re-render itself
     */
    public Rect dirtyRects(RectCachedList accumulator, MatrixEx mapper) {
        // The accumulator is cleared first, so it holds only the strips from this call.
        accumulator.clear();
        Rect cachedMapped = map(cachedBounds, mapper);
        offsetX = cachedMapped.left;
        offsetY = cachedMapped.top;

        // Any size mismatch, for example after a zoom, also counts as no reuse, so the cached
        // image is reused only when it has been shifted without scaling. Example: on a 100x100
        // screen, cached bounds mapped to (20,-10,120,90) give a visible part of (20,0,100,90).
        Rect cachedVisiblePart = RectToolkit.intersection(screenBounds, cachedMapped);
        boolean onlyEmptyRendering = cachedVisiblePart == RectToolkit.EMPTY_RECT;
        boolean hasDifferentSizes = screenBounds.width() != cachedMapped.width()
                || screenBounds.height() != cachedMapped.height();
        onlyEmptyRendering |= hasDifferentSizes;

        if (onlyEmptyRendering) {
            // When nothing can be reused, the whole screen is dirty and the EMPTY_RECT sentinel is
            // returned; the caller compares it by identity.
            accumulator.add(screenBounds.left, screenBounds.top, screenBounds.right, screenBounds.bottom);

            return RectToolkit.EMPTY_RECT;
        } else {
            // The top and bottom strips span the full screen width, while the side strips span
            // only the visible part's height, so no two strips overlap. In the example, this adds
            // (0,90,100,100) below and (0,0,20,90) on the left.
            if (screenBounds.top < cachedVisiblePart.top) {
                accumulator.add(screenBounds.left, screenBounds.top, screenBounds.right, cachedVisiblePart.top);
            }

            if (screenBounds.bottom > cachedVisiblePart.bottom) {
                accumulator.add(screenBounds.left, cachedVisiblePart.bottom, screenBounds.right, screenBounds.bottom);
            }

            if (screenBounds.left < cachedVisiblePart.left) {
                accumulator.add(screenBounds.left, cachedVisiblePart.top, cachedVisiblePart.left, cachedVisiblePart.bottom);
            }

            if (screenBounds.right > cachedVisiblePart.right) {
                accumulator.add(cachedVisiblePart.right, cachedVisiblePart.top, screenBounds.right, cachedVisiblePart.bottom);
            }

            return cachedVisiblePart;
        }

    }

    /**
     * Rounds each mapped float edge to the nearest int and returns the shared mappedRect field.
     */
    public Rect map(RectF cachBounds, MatrixEx mapper) {
        mapper.mapRect(mappedRectF, cachBounds);

        mappedRect.set(Math.round(mappedRectF.left), Math.round(mappedRectF.top), Math.round(mappedRectF.right),
                Math.round(mappedRectF.bottom));

        return mappedRect;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void reset() {
        cachedBounds.setEmpty();
    }

    public void setBounds(RectF newVisibleArea) {
        cachedBounds.set(newVisibleArea);
    }

    public void setScreenBounds(int width, int height) {
        screenBounds.set(0, 0, width, height);
        reset();
    }

    public RectF getCachedBounds() {
        return cachedBounds;
    }

    /**
     * If the new bounds have the same size as the cached ones (within 0.1), they are shifted by
     * the sub-pixel remainder, so the shift between the two is a whole number of pixels. Example:
     * scaleX 2 and dx 3.3 give trunc(6.6)=6, so the remainder is 0.3. Offsetting by 0.3 leaves a
     * 3.0-unit shift, which is 6 pixels.
     */
    public void normalizeBounds(RectF newBounds, float scaleX, float scaleY) {
        boolean equalSize = Math.abs(cachedBounds.width() - newBounds.width()) < .1
                && Math.abs(cachedBounds.height() - newBounds.height()) < .1;

        if (equalSize) {

            float dx = cachedBounds.left - newBounds.left;
            float dy = cachedBounds.top - newBounds.top;
            dx += -(int) (dx * scaleX) / scaleX;
            dy += -(int) (dy * scaleY) / scaleY;
            newBounds.offset(dx, dy);
        }
    }
}
