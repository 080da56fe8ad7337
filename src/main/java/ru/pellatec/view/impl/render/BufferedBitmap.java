/*
 * Rendered bitmap that also reports how far its buffer extends along each axis.
 */
package ru.pellatec.view.impl.render;

public interface BufferedBitmap extends RenderedBitmap {
    int bufferX();

    int bufferY();
}
