/*
 * Wraps one bitmap together with a canvas that draws into it, so renderers draw through the canvas
 * and read pixels and size from the bitmap. There is no buffer margin around the image, so
 * renderable bounds need no adjustment.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Налаживает связь битмап <-> канва
 */
public class RenderedBitmapImpl implements RenderedBitmap {
    protected final Canvas canvas;
    protected final Bitmap bitmap;

    public RenderedBitmapImpl(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap bitmap() {
        return bitmap;
    }

    @Override
    public void recycle() {
        // Recycling frees the bitmap's pixels while the canvas still targets it, so neither should
        // be drawn to afterwards.
        bitmap.recycle();
    }

    @Override
    public Canvas canvas() {
        return canvas;
    }

    @Override
    public int width() {
        return bitmap.getWidth();
    }

    @Override
    public int height() {
        return bitmap.getHeight();
    }

    @Override
    public int centerX() {
        // Integer division rounds down, so a width of 101 gives a center of 50.
        return bitmap.getWidth() / 2;
    }

    @Override
    public int centerY() {
        return bitmap.getHeight() / 2;
    }

    @Override
    public void toRenderableBounds(RectF rect) {
        // nothing to do
    }

}
