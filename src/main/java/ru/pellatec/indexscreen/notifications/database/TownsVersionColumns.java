/*
 * Column names for the cached towns versions table, which holds a town id and its remote version,
 * alongside the _ID column inherited from BaseColumns.
 */
package ru.pellatec.indexscreen.notifications.database;

import android.provider.BaseColumns;

final class TownsVersionColumns implements BaseColumns {

    static final String TOWN_ID = "town_id";
    static final String TOWN_VERSION = "town_version";

    private TownsVersionColumns() {

    }

}
