/*
 * Notified by ViewPort once view changes settle and the size comparison holds.
 */
package ru.pellatec.view.viewport;

public interface ViewPortListener {
    void onZoomOutFinished();
}
