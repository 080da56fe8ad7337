package ru.pellatec.view.impl.render;

import android.graphics.Canvas;

/**
 * Something drawn over the rendered map each time the map image is posted to the surface.
 */
public abstract class TopRender {

    /**
     * Runs on every post of the map image, so its cost adds to each post.
     */
    public abstract void render(Canvas canvas, MatrixEx matrix);
}
