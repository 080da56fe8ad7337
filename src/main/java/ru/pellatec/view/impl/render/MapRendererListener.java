package ru.pellatec.view.impl.render;

interface MapRendererListener {
    /**
     * Called when all iterations of full rendering will end
     * 
     * This call follow immediately after last iteration render ended
     */
    void onMapCompleteRenderingDone();

    /**
     * Notifies clients about each render iteration. If rendering has not completed - {@code render} will be called
     * again.
     */
    void onMapCompleteRenderingIterationDone();
}
