package ru.pellatec.impl.queries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DBInfo {

    /**
     * Names are matched case-sensitively, so callers must use this exact spelling.
     */
    private static final Set<String> PRIMITIVE_TABLES = new HashSet<String>();
    private static final Set<String> PRIMITIVE_TABLES_WITH_WIDTH = new HashSet<String>();

    static {
        PRIMITIVE_TABLES.add("AreaPrimitive");
        PRIMITIVE_TABLES.add("BuildingPrimitive");
        PRIMITIVE_TABLES.add("LinePrimitive");
        PRIMITIVE_TABLES.add("MarkerPrimitive");
        PRIMITIVE_TABLES.add("RoadPrimitive");
        PRIMITIVE_TABLES.add("routes_RouteStationPrimitive");
        PRIMITIVE_TABLES.add("routes_TransportWayPrimitive");
        PRIMITIVE_TABLES_WITH_WIDTH.add("LinePrimitive");
        PRIMITIVE_TABLES_WITH_WIDTH.add("RoadPrimitive");
    }

    private DBInfo() {}

    /**
     * @return an unmodifiable view of the tables with primitives
     */
    public static Collection<String> getPrimitiveTables() {
        // Returns a read-only view of the live set, not a copy.
        return Collections.unmodifiableSet(PRIMITIVE_TABLES);
    }

    /**
     *  @param primitiveTable the table name of interest contains line or road
     *                        primitives.
     * @return {@code true} in case the {@code primitiveTable} may contain line or
     * road primitives. If {@code false} is returned than {@code primitiveTable}
     * definitely doesn't contains line or road primitives.
     */
    public static boolean hasWidth(String primitiveTable) {
        // Only LinePrimitive and RoadPrimitive count; any other name, including a differently
        // cased one, gives false.
        return PRIMITIVE_TABLES_WITH_WIDTH.contains(primitiveTable);
    }
}
