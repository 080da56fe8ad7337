package ru.pellatec.view.impl.render;

public interface BitmapFactory {
    /**
     * Shared factory that MapRenderer uses for every bitmap, so one strategy switch affects all
     * later allocations.
     */
    final static DefaultBitmapFactory instance = new DefaultBitmapFactory();

    /**
     * If action not need some buffer then just set same parameters for width/height
     */
    RenderedBitmap createBitmap(int width, int height);
}
