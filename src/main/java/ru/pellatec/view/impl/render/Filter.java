package ru.pellatec.view.impl.render;

/**
 * Collects samples, then yields one smoothed value.
 */
public interface Filter {
    /**
     * @return {@code false} - if there are more iterations to do, {@code true} - when done
     */
    boolean filter(float x);

    float filtred();
}
