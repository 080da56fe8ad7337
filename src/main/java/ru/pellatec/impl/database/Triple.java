/*
 * Holds three values of independent types, fixed at construction and returned unchanged by their
 * getters.
 */
package ru.pellatec.impl.database;

/**
 * Immutable three-value holder, the three-column counterpart of Pair.
 */
public class Triple<F, S, T> {
    private final F first;
    private final S second;
    private final T third;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public T getThird() {
        return third;
    }
}
