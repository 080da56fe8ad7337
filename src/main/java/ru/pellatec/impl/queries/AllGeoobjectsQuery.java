/*
 * Finds the ids of all geoobjects that share the infrastructure_id of the given geoobject. A
 * subquery resolves that infrastructure_id from the single bound argument.
 */
package ru.pellatec.impl.queries;

public class AllGeoobjectsQuery implements SqlQuery {

    private final String[] arguments;

    public AllGeoobjectsQuery(String geoobjectId) {
        arguments = new String[]{geoobjectId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "select id from geoobject where infrastructure_id = (select infrastructure_id from" +
                            " geoobject where id = ?);";
    }

}
