/*
 * Pass-through filter: each sample finishes at once, and filtred returns the latest one.
 */
package ru.pellatec.view.impl.render;

public class NoFilter implements Filter {
    private float lastValue;

    @Override
    public boolean filter(float x) {
        lastValue = x;
        return true;
    }

    @Override
    public float filtred() {
        return lastValue;
    }
}
