/*
 * Decodes a little-endian geometry blob into interleaved x,y floats and keeps the station place
 * and route station ids of the segment it belongs to; x, y and at read point i from that float
 * array.
 */
package ru.pellatec.publicroute.answer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.pellatec.impl.PointD;

public class GeometryBlob {
    public final long fromStationPlace;
    public final long toStationPlace;

    public final long fromRouteStation;
    public final long toRouteStation;

    public final int length;

    private final float[] points;

    private static final int BLOB_DATA_OFFSET = 6;

    public GeometryBlob(long fromStationPlace, long toStationPlace, long fromRouteStation, long toRouteStation,
            byte geometry[]) {
        this.fromStationPlace = fromStationPlace;
        this.toStationPlace = toStationPlace;

        this.fromRouteStation = fromRouteStation;
        this.toRouteStation = toRouteStation;

        final ByteBuffer bb = ByteBuffer.wrap(geometry).order(ByteOrder.LITTLE_ENDIAN);

        // skip leading byte
        bb.get();

        // The int after the skipped byte counts floats, not points.
        points = new float[bb.getInt()];
        for (int i = 0; i < points.length; ++i) {
            points[i] = bb.getFloat();
        }

        // Two floats make one point, so 6 floats give length 3; an odd trailing float is not
        // counted.
        length = points.length / 2;
    }

    public double x(int i) {
        return points[i * 2];
    }
    public double y(int i) {
        return points[i * 2 + 1];
    }
    public PointD at(int i) {
        return new PointD(x(i), y(i));
    }
}
