package ru.pellatec.impl.search.ui;

/**
 * Told about the actions on the search screen's control panel.
 */
public interface ControlPanelListener {

    /**
     * The map button was pressed.
     */
    void onMapButtonPressed();

    /**
     * The chosen filters or sort order changed.
     */
    void onDisplayOptionsChanged();

    /**
     * The filter button became usable or unusable; enabled tells which.
     */
    void onFilterButtonEnablingChanged(boolean enabled);
}
