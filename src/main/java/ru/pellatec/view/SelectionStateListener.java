/*
 * A no-argument callback invoked when the selection state is updated.
 */
package ru.pellatec.view;

public interface SelectionStateListener {
    void onSelectionStateUpdate();
}
