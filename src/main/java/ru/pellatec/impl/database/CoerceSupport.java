/*
 * A query that also turns each cursor row into one value of type T, so DatabaseHelper can return
 * typed results without being given column classes.
 */
package ru.pellatec.impl.database;

import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.jni.CommonCursor;

public interface CoerceSupport<T> extends SqlQuery {

    public T coerce(CommonCursor cursor);

}
