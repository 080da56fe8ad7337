/*
 * Callback given an open database, which the caller closes when work returns.
 */
package ru.pellatec.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTask {
    void work(SQLiteDatabase database);
}
