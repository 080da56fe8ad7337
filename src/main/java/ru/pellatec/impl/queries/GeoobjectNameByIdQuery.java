/*
 * Query that returns the name of the geoobject whose id equals the single string argument.
 */
package ru.pellatec.impl.queries;

public class GeoobjectNameByIdQuery implements SqlQuery {
    /**
     * The name is the only selected column, so its index is zero.
     */
    public static final int V_ID = 0;

    private final String[] arguments;

    public GeoobjectNameByIdQuery(final String id) {
        this.arguments = new String[]{id};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "select go.name from geoobject go where go.id = ? ";
    }
}
