/*
 * Bitmap with its drawing canvas, size, center and recycling, plus a hook that adjusts world
 * bounds.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public interface RenderedBitmap {
    int centerX();

    int centerY();

    int width();

    int height();

    Bitmap bitmap();

    Canvas canvas();

    void recycle();

    void toRenderableBounds(RectF bounds);
}
