/*
 * Told the town id whenever an installed-town row is clicked.
 */
package ru.pellatec.towns.ui;

interface TownsAdapterListener {

    void onInstalledTownClicked(long townId);
}
