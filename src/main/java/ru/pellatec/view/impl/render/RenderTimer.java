/*
 * Measures wall-clock time since reset and reports a timeout once it exceeds the 100 ms render
 * limit.
 */
package ru.pellatec.view.impl.render;

public class RenderTimer {
    private long renderStartTime;

    public void reset() {
        renderStartTime = System.currentTimeMillis();
    }

    public boolean isTimeOut() {
        return (System.currentTimeMillis() - renderStartTime) > RenderControl.RENDER_TIME_LIMIT;
    }

}
