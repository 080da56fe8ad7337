/*
 * Immutable pair of a route id and the id of its transport type.
 */
package ru.pellatec.publicroute;

public class RouteIdAndTransportTypeId {

    public final long routeId;
    public final long transportTypeId;

    public RouteIdAndTransportTypeId(long routeId, long transportTypeId) {
        this.routeId = routeId;
        this.transportTypeId = transportTypeId;
    }
}
