/*
 * Byte codes for geometry kinds, as stored in GeometryLayer.type and returned by getType, with
 * UNSUPPORTED as -1. The value 0 is POINT and is also the type DBGeometry reports when it has no
 * spatial data.
 */
package ru.pellatec.spatial.geometry;

public class GeometryType {

    public static final byte UNSUPPORTED = -1;

    public static final byte POINT = 0;
    public static final byte NOTE_POINT = 1;
    public static final byte LINE = 2;
    public static final byte POLYGON = 3;
    public static final byte GEOMETRY_COLLECTION = 4;
    public static final byte GLYPH = 5;
    public static final byte STATION_POINT = 6;
    public static final byte ICON_POINT = 7;
    public static final byte ARROW_LINE = 8;
    public static final byte RAILWAY_LINE = 9;
    public static final byte RAILWAY_GEOMETRY_COLLECTION = 10;
    public static final byte BRIDGE_LINE = 11;
    public static final byte BRIDGE_GEOMETRY_COLLECTION = 12;
    public static final byte TRAMWAY_LINE = 13;
    public static final byte TRAMWAY_GEOMETRY_COLLECTION = 14;

    private GeometryType() {
        // Make GeometryType to not be instantiated.
    }
}
