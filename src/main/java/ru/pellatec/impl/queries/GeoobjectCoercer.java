/*
 * Turns one cursor row into a Geoobject by reading each column at the fixed index held in the V_
 * constants, then derives a display address. Subclasses supply the SQL, and their select list must
 * follow the same column order. Street rows build the address from the street's own type and name.
 * Every other dtype builds it from the building's street type, street name and number.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.jni.CommonCursor;

public abstract class GeoobjectCoercer implements CoerceSupport<Geoobject> {
    /**
     * These are the column positions of the select list, so changing one means reordering the
     * subclass SQL to match.
     */
    public static int V_DTYPE = 0;
    public static int V_GEOMETRY_ID = 1;
    public static int V_GEOOBJECT_TYPE_ID = 2;
    public static int V_GEOOBJECT_TYPE_NAME = 3;
    public static int V_BUILDING_STREET_ID = 4;
    public static int V_BUILDING_NUMBER = 5;
    public static int V_BUILDING_STREET_NAME = 6;
    public static int V_BUILDING_STREET_TYPE_NAME = 7;
    public static int V_BUILDING_FLOOR = 8;
    public static int V_BUILDING_POSTINDEX = 9;
    public static int V_STREET_TYPE_NAME = 10;
    public static int V_GEOOBJECT_NAME = 11;
    public static int V_GEOOBJECT_ID = 12;

    @Override
    public Geoobject coerce(final CommonCursor cursor) {
        Geoobject result = new Geoobject();
        result.setDtype(cursor.getString(V_DTYPE));
        result.setGeometryId(cursor.getLong(V_GEOMETRY_ID));
        result.setGeoobjectTypeId(cursor.getInt(V_GEOOBJECT_TYPE_ID));
        result.setGeoobjectTypeName(cursor.getString(V_GEOOBJECT_TYPE_NAME));
        // The street id is read from index 4, the first of the building columns.
        result
                .setGeobjectStreetId(cursor.getLong(V_BUILDING_STREET_ID));
        result.setBuildingNumber(cursor.getString(V_BUILDING_NUMBER));
        result.setBuildingStreetName(cursor.getString(V_BUILDING_STREET_NAME));
        result
                .setBuildingStreetTypeName(cursor.getString(V_BUILDING_STREET_TYPE_NAME));
        result.setFloor(cursor.getInt(V_BUILDING_FLOOR));
        result.setPostIndex(cursor.getInt(V_BUILDING_POSTINDEX));
        result.setStreetTypeName(cursor.getString(V_STREET_TYPE_NAME));
        result.setGeoobjectName(cursor.getString(V_GEOOBJECT_NAME));
        result.setGeoobjectId(cursor.getLong(V_GEOOBJECT_ID));
        // Example: dtype "Street" gives compileAddress(street type name, geoobject name, "") with
        // an empty building number. Any other dtype passes the building's street type, street name
        // and building number instead.
        if ("Street".equals(result.getDtype()))
            result.setAddress(DefaultCoercer.compileAddress(result
                    .getStreetTypeName(), result.getGeoobjectName(), ""));
        else
            result.setAddress(DefaultCoercer.compileAddress(result
                    .getBuildingStreetTypeName(), result
                    .getBuildingStreetName(), result.getBuildingNumber()));

        return result;
    }

}
