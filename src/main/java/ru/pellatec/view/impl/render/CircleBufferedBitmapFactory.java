/*
 * Wraps a square bitmap whose side is the truncated diagonal of the requested size; for example,
 * 400x300 gives 500.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Bitmap;

public class CircleBufferedBitmapFactory implements BitmapFactory {

    @Override
    public RenderedBitmap createBitmap(int width, int height) {
        int max = (int) Math.hypot(width, height);

        return new CircleBufferedBitmap(Bitmap.createBitmap(max, max, RenderControl.BITMAP_CONFIG), width, height);
    }

}
