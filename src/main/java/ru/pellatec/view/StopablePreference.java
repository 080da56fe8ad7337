package ru.pellatec.view;

/**
 * Preference which can be stopped.
 *
 * @param <T> type of preference value
 */
public interface StopablePreference<T> extends ActivityPreference<T> {
    /**
     * Stops the preference from taking effect.
     */
    void disable();

    void enable();

    /**
     * Paired with pause for the activity lifecycle.
     */
    void resume();

    void pause();
}
