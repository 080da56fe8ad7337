/*
 * Creates an unbuffered bitmap of exactly the requested size in the shared configuration.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Bitmap;

public class RenderedBitmapFactory implements BitmapFactory {

    @Override
    public RenderedBitmap createBitmap(int width, int height) {
        return new RenderedBitmapImpl(Bitmap.createBitmap(width, height, RenderControl.BITMAP_CONFIG));
    }

}
