/*
 * Callback given an open database and a cursor, which the caller closes afterwards.
 */
package ru.pellatec.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCursorTask {
    void work(SQLiteDatabase database, Cursor cursor);
}
