/*
 * Loads one geometries row by id and turns it into a DBSpatialData. The label x, y and text come
 * from plain columns, and the geometry blob goes to DBGeometryBlobParser, which gives the geometry
 * type and a path shifted by the world offset.
 */
package ru.pellatec.impl.queries;

import android.util.Log;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.spatial.geometry.DBSpatialData;
import ru.pellatec.stream.Path;

public final class DBSpatialDataQuery implements CoerceSupport<DBSpatialData> {

    /**
     * These column indexes follow the order of the SELECT list in sql(): x, y, label, geometry.
     */
    private static final int V_LABEL_X = 0;
    private static final int V_LABEL_Y = 1;
    private static final int V_LABEL_TEXT = 2;
    private static final int V_GEOMETRY_BLOB = 3;

    private final String[] arguments;

    public DBSpatialDataQuery(long geometryId) {
        this.arguments = new String[]{String.valueOf(geometryId)};
    }

    @Override
    public DBSpatialData coerce(CommonCursor commonCursor) {
        // A null blob ends the conversion with null instead of a DBSpatialData, so callers must
        // handle null for rows without geometry.
        if (commonCursor.isNull(V_GEOMETRY_BLOB)) {
            Log.e("4geo", getClass().toString() + ": geometry blob is null for some reason!");
            return null;
        }
        Float labelX = commonCursor.getFloatObject(V_LABEL_X);
        Float labelY = commonCursor.getFloatObject(V_LABEL_Y);
        String labelText = commonCursor.getStringWithoutNullProtection(V_LABEL_TEXT);
        // The parser reads the type byte and the path in its constructor, so getType and getPath
        // only return what it has already read.
        DBGeometryBlobParser dbGeometryBlobParser = new DBGeometryBlobParser(
                commonCursor.getBlob(V_GEOMETRY_BLOB));
        byte geometryType = dbGeometryBlobParser.getType();
        Path path = dbGeometryBlobParser.getPath();
        return new DBSpatialData(labelX, labelY, labelText, geometryType, path);
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "SELECT x, y, label, geometry " +
               "FROM geometries " +
               "WHERE id = ?";
    }

}
