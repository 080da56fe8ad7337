package ru.pellatec.impl.queries;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.pellatec.stream.AndroidPath;
import ru.pellatec.stream.Path;
import ru.pellatec.stream.PointPath;
import ru.pellatec.system.WorldOffset;

/**
 * Decodes a little-endian geometry blob: one type byte, then coordinates shifted by the current
 * world offset.
 */
final class DBGeometryBlobParser {
    private final int dx;
    private final int dy;

    /**
     * Type of geometry as used by the application. It defines how the path
     * is read from the blob.
     */
    private final byte type;

    /**
     * Represents a path of geometry object.
     */
    private final Path path;

    /**
     * @param blob is a binary object that represents a geometry which has been
     *             got from the database.
     */
    public DBGeometryBlobParser(byte[] blob) {
        // Offsets are read once per parser, so a later WorldOffset change does not affect an
        // already parsed path.
        ByteBuffer byteBuffer = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN);
        dx = WorldOffset.x();
        dy = WorldOffset.y();
        byte databaseType = byteBuffer.get();
        type = databaseTypeToAppType(databaseType);
        path = readPath(byteBuffer, type);
    }

    /**
     * Converts a particular type of geometry that we have been got from
     * the database to the type which is used by the application.
     *
     * @return the corresponded value of the geometry type per
     * application.
     */
    private byte databaseTypeToAppType(byte databaseType) {
        // Database codes 0, 1 and 2 map to application types 0, 2 and 3; any other code is logged
        // and treated as a point.
        switch (databaseType) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                Log.e("4geo", getClass().toString() +
                        ": an unknown type of geometry received!");
                return 0;
        }
    }

    /**
     * Read the path from the buffer.
     *
     * @param byteBuffer is a binary buffer.
     * @param type       is a type of path that will be contained in the byteBuffer.
     * @return The path from the byte buffer.
     */
    private Path readPath(ByteBuffer byteBuffer, final byte type) {
        // Type values here are application types, so database code 1 arrives as 2, a line string.
        switch (type) {
            case 0:
                return readPoint(byteBuffer);
            case 2:
                return readLineString(byteBuffer);
            case 3:
                return readPolygon(byteBuffer);
            default:
                Log.e("4geo", getClass().toString() +
                        ": an unknown type of geometry received to code which should" +
                        " be safe from it!");
                // Unreachable through the constructor, because databaseTypeToAppType only returns
                // 0, 2 or 3.
                return readPoint(byteBuffer);
        }
    }

    /**
     * Read a line string from the buffer.
     *
     * @param byteBuffer is a binary buffer.
     * @return The line string from the byte buffer.
     */
    private Path readLineString(ByteBuffer byteBuffer) {
        return readPath(byteBuffer);
    }

    /**
     * Read a point from the buffer.
     *
     * @param byteBuffer is a binary buffer.
     * @return The point from the byte buffer.
     */
    private Path readPoint(ByteBuffer byteBuffer) {

        /* Skip the leading int, its value isn't used. */
        byteBuffer.getInt();

        // Coordinates are shifted by the offset, for example a stored x of 1000 with dx 200
        // becomes 800.
        float x = byteBuffer.getFloat() - dx;
        float y = byteBuffer.getFloat() - dy;

        return new PointPath(x, y);
    }

    /**
     * Read a polygon from the buffer.
     *
     * @param byteBuffer is a binary buffer.
     * @return The polygon from the byte buffer.
     */
    private Path readPolygon(ByteBuffer byteBuffer) {
        // A polygon is read as a line string and then closed back to its first point.
        AndroidPath androidPath = readPath(byteBuffer);
        androidPath.close();
        return androidPath;
    }

    /**
     * Read a line from the buffer.
     *
     * @param byteBuffer is a binary buffer.
     * @return The line from the byte buffer.
     */
    private AndroidPath readPath(ByteBuffer byteBuffer) {
        AndroidPath androidPath = new AndroidPath();
        // For a stored count of 6 coordinates, three points are read: one moveTo and two lineTo
        // calls.
        final int points = byteBuffer.getInt();
        /* The stored count is of coordinates, two per point. */
        final int pointsReserve = points / 2;
        androidPath.incReserve(pointsReserve);
        /* Set up a start position. */
        androidPath.moveTo(byteBuffer.getFloat() - dx,
                byteBuffer.getFloat() - dy);
        // Starts at 1 because the first point was consumed by moveTo; a count below 2 still reads
        // one point.
        for (int index = 1; index < pointsReserve; ++index) {
            androidPath.lineTo(byteBuffer.getFloat() - dx,
                    byteBuffer.getFloat() - dy);
        }
        return androidPath;
    }

    /**
     * @return geometry's type
     */
    public byte getType() {
        return type;
    }


    /**
     * @return a path of geometry
     */
    public Path getPath() {
        return path;
    }

}
