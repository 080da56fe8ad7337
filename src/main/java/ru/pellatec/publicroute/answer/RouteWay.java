/*
 * Pairs a route id and type with a match counter that starts at zero and only rises, by one per
 * incMatchCount call.
 */
package ru.pellatec.publicroute.answer;

public class RouteWay {
    public final long routeId;
    public final long routeType;

    private int matchCount;

    public RouteWay(long routeId, long routeType) {
        this.routeId = routeId;
        this.routeType = routeType;
        matchCount = 0;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void incMatchCount() {
        ++matchCount;
    }
}
