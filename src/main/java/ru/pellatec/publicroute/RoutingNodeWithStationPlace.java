/*
 * Routing node that also records its station place, so that nodes at places an earlier answer
 * already used can be removed; equality still ignores the place.
 */
package ru.pellatec.publicroute;

public class RoutingNodeWithStationPlace extends RoutingNode {
    private static final long serialVersionUID = -1017318506467123498L;

    public final long stationPlaceId;

    public RoutingNodeWithStationPlace(long node, double distanceToNode, long stationPlaceId) {
        super(node, distanceToNode);

        this.stationPlaceId = stationPlaceId;
    }
}
