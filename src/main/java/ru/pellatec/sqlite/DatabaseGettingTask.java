/*
 * Callback that turns a cursor into a result before the caller closes it.
 */
package ru.pellatec.sqlite;

import android.database.Cursor;

public interface DatabaseGettingTask<T> {
    T work(Cursor cursor);
}
