/*
 * Rendered bitmap backed by a square bitmap that is larger than the visible size it reports. width
 * and height return the inner size, and the buffers are the extra pixels on each axis.
 * toRenderableBounds grows world bounds about their center by those buffers, converted into world
 * units, so drawing fills the whole square.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class CircleBufferedBitmap extends RenderedBitmapImpl implements BufferedBitmap {
    protected final int innerWidth;
    protected final int innerHeight;

    public CircleBufferedBitmap(Bitmap bitmap, int innerWidth, int innerHeight) {
        super(bitmap);
        // Only squareness is checked. Inner sizes larger than the side would make the buffers
        // negative.
        if (bitmap.getWidth() != bitmap.getHeight()) {
            throw new IllegalArgumentException("Passed bitmap must be a square (width == height)");
        }

        this.innerWidth = innerWidth;
        this.innerHeight = innerHeight;
    }

    public int innerWidth() {
        return innerWidth;
    }

    public int innerHeight() {
        return innerHeight;
    }

    @Override
    public int width() {
        return innerWidth;
    }

    @Override
    public int height() {
        return innerHeight;
    }

    @Override
    public int bufferX() {
        return bitmap.getWidth() - innerWidth;
    }

    @Override
    public int bufferY() {
        return bitmap.getHeight() - innerHeight;
    }

    @Override
    public void toRenderableBounds(RectF bounds) {
        // Example: with 200x100 world bounds, inner size 400x200 and side 447, both ratios are
        // 0.5. The width grows by 47*0.5 to 223.5 and the height by 247*0.5 to 223.5, both
        // centered on the old center.
        float ratio = bounds.width() / innerWidth;
        float ratio2 = bounds.height() / innerHeight;

        float cx = bounds.centerX();
        float cy = bounds.centerY();

        float width = bounds.width();
        float height = bounds.height();

        width += bufferX() * ratio;
        height += bufferY() * ratio2;

        width /= 2;
        height /= 2;

        bounds.set(cx - width, cy - height, cx + width, cy + height);

    }

}
