/*
 * Gets the station name of a geoobject by joining it to its stationPlace. The geoobject id is the
 * single argument, and since there is no coerce, the caller reads the rows.
 */
package ru.pellatec.impl.queries;

public final class StoppingNameQuery implements SqlQuery {

    private final String[] arguments;

    public StoppingNameQuery(final long geoobjectId) {
        arguments = new String[] { String.valueOf(geoobjectId) };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "SELECT station.name "
                + "FROM geoobject object "
                + "INNER JOIN stationPlace station "
                + "ON station.id = object.stationPlace_id "
                + "WHERE object.id = ?";
    }
}
