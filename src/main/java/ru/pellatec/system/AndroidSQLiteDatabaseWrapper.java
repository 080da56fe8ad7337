package ru.pellatec.system;

import ru.pellatec.sqlite.DatabaseCursorTask;
import ru.pellatec.sqlite.DatabaseGettingTask;
import ru.pellatec.sqlite.DatabaseTask;

/**
 * Each execute variant hands results to a caller-supplied task instead of returning a cursor.
 */
public interface AndroidSQLiteDatabaseWrapper {

    public boolean contains(String field, String table, String where);

    public void execute(DatabaseTask databaseTask);

    public void execute(String sqlQuery, DatabaseCursorTask cursorTask);

    public void execute(String table, String selection, long elementId, DatabaseCursorTask cursorTask);

    public void execute(String table, String selection, long elementId, String orderBy, String[] selectionValues,
            DatabaseCursorTask cursorTask);

    /**
     * Returns something from database
     * 
     * @param <T>
     *            Type of something
     * @param sqlQuery
     *            SQL query
     * @param task
     *            Task that reads the result
     * @return Something from database
     */
    public <T> T execute(String sqlQuery, DatabaseGettingTask<T> task);

}
