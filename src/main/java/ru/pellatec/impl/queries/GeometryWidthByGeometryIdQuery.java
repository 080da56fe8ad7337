/*
 * Reads the width column for a geometry from a caller-named primitive table; DBInfo.hasWidth
 * reports which tables are listed as having width.
 */
package ru.pellatec.impl.queries;

public class GeometryWidthByGeometryIdQuery implements SqlQuery {

    private final String[] arguments;
    private final String primitiveTable;

    public GeometryWidthByGeometryIdQuery(long geometryId, String primitiveTable) {
        this.arguments = new String[]{String.valueOf(geometryId)};
        this.primitiveTable = primitiveTable;
    }

    @Override
    public String sql() {
        // The table name is concatenated rather than bound, so it must name a table with width and
        // geometry_id columns.
        return "SELECT width FROM "+primitiveTable+" WHERE geometry_id = ?";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

}
