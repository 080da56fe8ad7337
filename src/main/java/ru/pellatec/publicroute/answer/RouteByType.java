/*
 * Groups route ids under one transport type id; getRoutes returns the set itself, so callers fill
 * it, and repeated ids collapse.
 */
package ru.pellatec.publicroute.answer;

import java.util.HashSet;
import java.util.Set;

public class RouteByType {
    private long type;
    private Set<Long> routes;

    public RouteByType(long type) {
        this.type = type;
        routes = new HashSet<Long>();
    }

    public Set<Long> getRoutes() {
        return routes;
    }

    public long getType() {
        return type;
    }
}
