/*
 * Runs SQL queries through a DatabaseWrapper and turns cursor rows into Java objects. Rows are
 * converted either by a caller-supplied coercer or by DefaultCoercer, which reads the leading
 * columns by position. The list variants collect every row, the executeOne variants read only the
 * first row and return null when there is none, and hasResult only checks whether any row came
 * back. Each method opens its own cursor through the wrapper and closes it before returning. The
 * only state they share is the wrapper, which the constructor takes from Configuration and
 * setDataBase can replace.
 */
package ru.pellatec.impl.database;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.system.Configuration;

public class NativeDatabase {

    /**
     * Source of every cursor in this class; setDataBase replaces it for all later calls.
     */
    private DatabaseWrapper databaseWrapper;

    protected NativeDatabase () {
        databaseWrapper = Configuration.getDatabaseWrapper();
    }

    public void setDataBase(DatabaseWrapper dataBase) {
        this.databaseWrapper = dataBase;
    }

    /**
     * Collects one element per row, in cursor order, by handing the cursor positioned on each row
     * to support.coerce. An empty result set gives an empty list, not null.
     */
    public <T> List<T> execute(CoerceSupport<T> support) {
        List<T> result = new ArrayList<T>();
        CommonCursor cursor = databaseWrapper.execute(support);
        while (cursor.moveToNext()) {
            result.add(support.coerce(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Reads only column 0 of each row, so the query's first selected column must be convertible to
     * clazz.
     */
    public <T> List<T> execute(SqlQuery support, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        CommonCursor cursor = databaseWrapper.execute(support);
        while (cursor.moveToNext()) {
            result.add(DefaultCoercer.coerce(cursor, 0, clazz));
        }
        cursor.close();
        return result;
    }

    /**
     * Column 0 becomes the first value and column 1 the second, so the select list must be ordered
     * to match fClass, then sClass.
     */
    public <F, S> List<Pair<F, S>> execute(SqlQuery support, Class<F> fClass, Class<S> sClass) {
        List<Pair<F, S>> result = new ArrayList<Pair<F, S>>();
        CommonCursor cursor = databaseWrapper.execute(support);
        while (cursor.moveToNext()) {
            result.add(new Pair<F, S>(DefaultCoercer.coerce(cursor, 0, fClass),
                    DefaultCoercer.coerce(cursor, 1, sClass)));
        }
        cursor.close();
        return result;
    }

    /**
     * Same as the pair variant, with a third value taken from column 2.
     */
    public <F, S, T> List<Triple<F, S, T>> execute(SqlQuery support, Class<F> fClass, Class<S> sClass, Class<T> tClass) {
        List<Triple<F, S, T>> result = new ArrayList<Triple<F, S, T>>();
        CommonCursor cursor = databaseWrapper.execute(support);
        while (cursor.moveToNext()) {
            result.add(new Triple<F, S, T>(DefaultCoercer.coerce(cursor, 0, fClass),
                    DefaultCoercer.coerce(cursor, 1, sClass),
                    DefaultCoercer.coerce(cursor, 2, tClass)));
        }
        cursor.close();
        return result;
    }

    public <T> T executeOne(CoerceSupport<T> support) {
        T result = null;
        CommonCursor cursor = databaseWrapper.execute(support);
        // Only the first row is coerced and any further rows are ignored. With no rows, the method
        // returns null.
        if (cursor.moveToNext()) {
            result = support.coerce(cursor);
        }
        cursor.close();
        return result;
    }

    public <F> F executeOne(SqlQuery query, Class<F> clazz) {
        F f = null;
        CommonCursor cursor = databaseWrapper.execute(query);
        if (cursor.moveToNext()) {
            f = DefaultCoercer.coerce(cursor, 0, clazz);
        }
        cursor.close();
        return f;
    }

    public <F, S> Pair<F, S> executeOne(SqlQuery query, Class<F> fClass, Class<S> sClass) {
        Pair<F, S> result = null;
        CommonCursor cursor = databaseWrapper.execute(query);
        if (cursor.moveToNext()) {
            result = new Pair<F, S>(DefaultCoercer.coerce(cursor, 0, fClass),
                    DefaultCoercer.coerce(cursor, 1, sClass));
        }
        cursor.close();
        return result;
    }

    public <F, S, T> Triple<F, S, T> executeOne(SqlQuery query, Class<F> fClass, Class<S> sClass, Class<T> tClass) {
        Triple<F, S, T> result = null;
        CommonCursor cursor = databaseWrapper.execute(query);
        if (cursor.moveToNext()) {
            result = new Triple<F, S, T>(DefaultCoercer.coerce(cursor, 0, fClass),
                    DefaultCoercer.coerce(cursor, 1, sClass),
                    DefaultCoercer.coerce(cursor, 2, tClass));
        }
        cursor.close();
        return result;
    }

    public boolean hasResult(SqlQuery query) {
        CommonCursor cursor = databaseWrapper.execute(query);
        // True when the query yields at least one row; no column is read.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    public boolean isTableExisting(String tableName) {
        // Lowering both sides makes the match case-insensitive. Asking for "USERS" finds a table
        // stored as "Users", since both become "users".
        final String lowerTableName = tableName.toLowerCase();
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("count(name) ");
        sql.append("from ");
        sql.append("sqlite_master ");
        sql.append("where ");
        sql.append("lower(name) = lower(?) ");
        sql.append("AND type = 'table';");
        // The name is passed as a bound argument rather than spliced into the SQL text.
        Integer count = executeOne(new SqlQuery() {
            @Override
            public String[] arguments() {
                return new String[] { lowerTableName };
            }

            @Override
            public String sql() {
                return sql.toString();
            }
        }, Integer.class);
        // A missing row gives null, which is treated like a zero count.
        return count != null && count > 0;
    }

}
