/*
 * Column name for the table that caches the remote app version, alongside the _ID column inherited
 * from BaseColumns.
 */
package ru.pellatec.indexscreen.notifications.database;

import android.provider.BaseColumns;

final class ApplicationVersionColumns implements BaseColumns {

    static final String APPLICATION_VERSION = "application_version";

    private ApplicationVersionColumns() {

    }

}
