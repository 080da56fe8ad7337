/*
 * Callback for notice that a town's geometry has been loaded.
 */
package ru.pellatec.system;

public interface TownListener {

    void onTownGeometryLoaded();
}
