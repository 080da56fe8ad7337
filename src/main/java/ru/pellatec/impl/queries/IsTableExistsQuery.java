/*
 * Checks whether SQLite holds a table with the given name by counting the matching sqlite_master
 * rows.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public class IsTableExistsQuery implements CoerceSupport<Boolean> {
    private static final int COUNT_INDEX = 0;
    private String tableName;

    public IsTableExistsQuery(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String [] arguments() {
        return new String[] { tableName };
    }

    @Override
    public Boolean coerce(CommonCursor cursor) {
        // The count is 1 when the table exists and 0 when it does not, and only 1 yields true.
        return cursor.getInt(COUNT_INDEX) == 1;
    }

    @Override
    public String sql() {
        // ?1 is SQLite's numbered placeholder and is bound to the first argument, the table name.
        return "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?1";
    }
}
