/*
 * Finds the primitive table name of the layer that owns the given geometry, and limit 1 keeps the
 * result to at most one row.
 */
package ru.pellatec.impl.queries;

public class PrimitiveTableByGeometryIdQuery implements SqlQuery {
    private final String[] arguments;

    public PrimitiveTableByGeometryIdQuery(final long geometryId) {
        arguments = new String[]{String.valueOf(geometryId)};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "select primitivetable from layer l inner join geometries g on g.layer_id = l.id where g.id = ? limit 1;";
    }
}
