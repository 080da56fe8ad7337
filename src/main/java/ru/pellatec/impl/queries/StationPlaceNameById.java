/*
 * Fetches the name of one station place by id. The id is bound as the only argument, and coerce
 * reads column 0 of each row as a string.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public class StationPlaceNameById implements CoerceSupport<String> {
    private final String[] arguments;

    public StationPlaceNameById(long stationIdById) {
        this.arguments = new String[] { String.valueOf(stationIdById)};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String coerce(CommonCursor cursor) {
        return cursor.getString(0);
    }

    @Override
    public String sql() {
        return "select name from stationplace where id = ?";
    }
}
