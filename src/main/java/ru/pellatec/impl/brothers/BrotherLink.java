/*
 * One link of a brother chain: a geoobject id and a geometry id, read from the stream as two longs
 * in that order.
 */
package ru.pellatec.impl.brothers;

import java.io.IOException;

import ru.pellatec.stream.BinaryDataStream;

public class BrotherLink {

    protected long geoobjectId;
    protected Long geometryId;

    public BrotherLink(BinaryDataStream dataStream) throws IOException {
        this.geoobjectId = dataStream.readLong();
        this.geometryId = dataStream.readLong();
    }

    public long getGeoobjectId() {
        return geoobjectId;
    }

    public Long getGeometryId() {
        return geometryId;
    }
}
