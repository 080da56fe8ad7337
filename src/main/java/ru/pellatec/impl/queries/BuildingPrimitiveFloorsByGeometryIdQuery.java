/*
 * Returns the floor value of the building primitives attached to one geometry id; the SQL is a
 * shared constant, and the id is bound as text.
 */
package ru.pellatec.impl.queries;

public final class BuildingPrimitiveFloorsByGeometryIdQuery implements SqlQuery {

    /**
     * The inner join drops building primitives whose geometry_id has no matching geometries row,
     * so an id with no geometry row yields no rows.
     */
    private static final String sql = "SELECT buildingprimitive.floor " +
                                      "FROM buildingprimitive " +
                                      "INNER JOIN geometries geometry ON " +
                                        "buildingprimitive.geometry_id = geometry.id " +
                                      "WHERE geometry.id = ?";

    private final String[] arguments;

    public BuildingPrimitiveFloorsByGeometryIdQuery(long geometryId) {
        this.arguments = new String[]{String.valueOf(geometryId)};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return sql;
    }

}
