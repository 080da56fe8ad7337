/*
 * Builds a query for the ids of geoobjects whose infrastructure matches a row in a named primitive
 * table with the given geometry id.
 */
package ru.pellatec.impl.queries;

public final class GeoobjectIdByGeometryIdAndPrimitiveTableQuery implements SqlQuery {
    private final String[] arguments;
    private final String primitiveTable;

    public GeoobjectIdByGeometryIdAndPrimitiveTableQuery(final long geometryId, final String primitiveTable) {
        // The geometry id is bound as text to the single ? placeholder.
        arguments = new String[]{String.valueOf(geometryId)};
        this.primitiveTable = primitiveTable;
    }

    @Override
    public String sql() {
        return "SELECT geoobject.id "
                + "FROM geoobject INNER JOIN " + primitiveTable + " primitive "
                + "ON primitive.infrastructure_id = geoobject.infrastructure_id "
                + "WHERE primitive.geometry_id = ?";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
