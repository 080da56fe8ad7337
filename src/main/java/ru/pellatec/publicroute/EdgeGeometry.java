/*
 * Immutable holder for an edge's raw geometry bytes together with the station place ids and
 * station ids at its two ends.
 */
package ru.pellatec.publicroute;

public class EdgeGeometry {
    public final byte[] geometry;
    public final long fromStationPlaceId, toStationPlaceId;
    public final long fromStationId, toStationId;

    public EdgeGeometry(byte[] geometry, long fromStationPlaceId, long toStationPlaceId, long fromStationId, long toStationId) {
        this.geometry = geometry;

        this.fromStationPlaceId = fromStationPlaceId;
        this.toStationPlaceId = toStationPlaceId;

        this.fromStationId = fromStationId;
        this.toStationId = toStationId;
    }
}
