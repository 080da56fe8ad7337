/*
 * Reads every transport type as a pair of its integer id and its type key, with no arguments.
 */
package ru.pellatec.impl.queries;

import android.util.Pair;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public class TransportTypeKeysQuery implements  CoerceSupport<Pair<Integer, String>> {

    private static final int V_ID = 0;
    private static final int V_TYPE_KEY = 1;

    /**
     * One empty array per instance, returned by every arguments call.
     */
    private final String [] arguments = new String[0];

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public Pair<Integer, String> coerce(CommonCursor cursor) {

        // Column 0 holds the id and column 1 the key, matching the select order.
        int typeId = cursor.getInt(V_ID);
        String typeKey = cursor.getString(V_TYPE_KEY);

        return new Pair<Integer, String>(typeId, typeKey);
    }

    @Override
    public String sql() {
        return "SELECT id, typeKey FROM transporttype";
    }
}
