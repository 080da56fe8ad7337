package ru.pellatec;

/**
 * Startup strategy that lets the loading screen behave differently per app variant.
 */
interface Bootstrap {
    /**
     * Called at {@link LoadingActivity#onResume} 
     */
    void start();

    /**
     * Called if the previous town can't be loaded
     */
    void loadBase();

    /**
     * Called at {@link LoadingActivity#onStop}
     */
    void stop();
}
