/*
 * Runs callback tasks against the SQLite database of a SQLiteOpenHelper, optionally over a cursor
 * on a table. Each call opens the writable database and passes it, a cursor, or both to the task.
 * It then closes the cursor and the database once the task returns, so tasks must not keep either
 * of them.
 */
package ru.pellatec.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pellatec.system.AndroidSQLiteDatabaseWrapper;

public class AndroidSQLiteDatabaseWrapperImpl implements AndroidSQLiteDatabaseWrapper
{
    /**
     * Checked non-null in the constructor, so each method can call it without a guard.
     */
    private final SQLiteOpenHelper databaseHelper;

    public AndroidSQLiteDatabaseWrapperImpl(SQLiteOpenHelper databaseHelper)
    {
        if (databaseHelper == null)
        {
            throw new IllegalArgumentException("databaseHelper must not be null!");
        }

        this.databaseHelper = databaseHelper;
    }

    @Override
    public void execute(DatabaseTask task)
    {
        // A new handle is fetched on each call and closed afterwards, so tasks get no handle that
        // lives past the call.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        task.work(database);
        database.close();
    }

    @Override
    public void execute(String tableName, DatabaseCursorTask task)
    {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // Null columns, selection, grouping, having and order select every column of every row in
        // database order.
        Cursor cursor = database.query(
                tableName,
                null, null, null, null, null, null
        );
        task.work(database, cursor);
        cursor.close();
        database.close();
    }

    /**
     * The task's result is captured before the cursor is closed, so the task must extract its data
     * inside work rather than return the cursor.
     */
    @Override public <T> T execute(String tableName, DatabaseGettingTask<T> task) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        Cursor cursor = database.query(
                tableName,
                null, null, null, null, null, null
        );
        T t = task.work(cursor);
        cursor.close();
        database.close();
        return t;
    }

    @Override
    public void execute(String tableName, String orderName, long limit, DatabaseCursorTask task)
    {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // orderName is an ORDER BY clause without the keyword, and the limit is passed as text,
        // e.g. 50 becomes "50".
        Cursor cursor = database.query(
                tableName,
                null, null, null, null, null, orderName, String.valueOf(limit)
        );
        task.work(database, cursor);
        cursor.close();
        database.close();
    }

    @Override
    public void execute(String tableName, String orderName, long limit, String queryWhere, String[] queryParams,
            DatabaseCursorTask task)
    {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        // queryWhere may hold ? placeholders that are filled in order from queryParams.
        Cursor cursor = database.query(
                tableName,
                null, queryWhere, queryParams, null, null, orderName, String.valueOf(limit)
        );
        task.work(database, cursor);
        cursor.close();
        database.close();
    }

    @Override
    public boolean contains(String item, String columnName, String tableName)
    {
        // Scans every row in Java instead of filtering in SQL, and stops at the first match.
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        Cursor cursor = database.query(
                tableName, null, null, null, null, null, null
        );

        boolean found = false;
        while (cursor.moveToNext())
        {
            // The column index is looked up again for each row, and the column value is read as a
            // string.
            String value = cursor.getString(cursor.getColumnIndex(columnName));
            // item must be non-null, and a null column value never counts as a match.
            if (item.equals(value))
            {
                found = true;
                break;
            }
        }

        cursor.close();
        database.close();

        return found;
    }
}
