/*
 * Selects the ids of geometries on one layer whose integer R-tree boxes overlap a given rectangle.
 */
package ru.pellatec.impl.queries;

public final class GeometriesInBoundsRTreeQuery implements SqlQuery {

    private final String[] arguments;

    public GeometriesInBoundsRTreeQuery(long layerId,
                                        int minX,
                                        int minY,
                                        int maxX,
                                        int maxY) {
        // The bounds come first and the layer last, so the numbered placeholders ?1 to ?5 map to
        // minX, minY, maxX, maxY and layerId.
        this.arguments = new String[]{
                String.valueOf(minX),
                String.valueOf(minY),
                String.valueOf(maxX),
                String.valueOf(maxY),
                String.valueOf(layerId)
        };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // The comparisons are strict, so a box that only touches the rectangle is excluded; for
        // example, an entry whose minX equals the query maxX is excluded.
        return
            "SELECT geometry.id FROM geometries_rtree_i32 rtree_geometry " +
            "INNER JOIN geometries geometry ON geometry.id = rtree_geometry.id " +
            "WHERE " +
                "\tminX < ?3 " +
                "\tAND minY < ?4 " +
                "\tAND maxX > ?1 " +
                "\tAND maxY > ?2 " +
                "\tAND geometry.layer_id = ?5";
    }

}
