/*
 * Tests whether any row of a caller-named primitive table refers to a geometry id; SQL counts the
 * matches, and coerce turns the count into a Boolean.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public final class DoesGeometryBelongToPrimitiveTableQuery implements CoerceSupport<Boolean> {

    private final static int V_COUNT = 0;

    private final String primitiveTable;
    private final String[] arguments;

    public DoesGeometryBelongToPrimitiveTableQuery(long geometryId, String primitiveTable) {
        this.arguments = new String[]{String.valueOf(geometryId)};
        this.primitiveTable = primitiveTable;
    }

    @Override
    public String sql() {
        // The table name is concatenated into the text rather than bound, so it must be an
        // existing table with a geometry_id column; only the id is a parameter.
        return "SELECT count(*) FROM " + primitiveTable + " WHERE geometry_id = ?";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public Boolean coerce(CommonCursor commonCursor) {
        // count(*) returns a single row: a count of 0 maps to false, and a count of 3 matching
        // rows maps to true.
        int count = commonCursor.getInt(V_COUNT);
        return count > 0;
    }

}
