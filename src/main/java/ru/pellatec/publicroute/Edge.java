/*
 * Immutable edge row from an edge query: its source and target node ids, a node position in the
 * same map coordinates as PublicRouteFinder, and the node's station place id.
 */
package ru.pellatec.publicroute;

public class Edge {
    public final long sourceId;
    public final long targetId;

    public final long nodeX;
    public final long nodeY;

    public final long stationPlaceId;

    public Edge(long sourceId, long targetId, long nodeX, long nodeY, long stationPlaceId) {
        this.sourceId = sourceId;
        this.targetId = targetId;

        this.nodeX = nodeX;
        this.nodeY = nodeY;

        this.stationPlaceId = stationPlaceId;
    }
}
