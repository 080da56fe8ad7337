/*
 * Receives each rebuilt row list after any editor change.
 */
package ru.pellatec.towns.ui;

import java.util.List;

interface TownsAdapterElementsEditorListener {
    void onEdited(List<TownsAdapterElement> elements);
}
