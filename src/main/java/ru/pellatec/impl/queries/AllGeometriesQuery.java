/*
 * Collects the geometry ids of the building, road and area primitives that belong to the same
 * infrastructure as a given geoobject.
 */
package ru.pellatec.impl.queries;

public class AllGeometriesQuery implements SqlQuery {

    private final String[] arguments;

    public AllGeometriesQuery(String geoobjectId) {
        arguments = new String[]{geoobjectId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // Each ?1 refers to the first argument, so the one-element array feeds all three
        // subqueries, and UNION drops duplicate geometry ids across the primitive tables.
        return "select geometry_id from buildingprimitive where infrastructure_id = (select " +
                            "infrastructure_id from geoobject where id = ?1) UNION select " +
                            "geometry_id from roadprimitive where infrastructure_id = (select " +
                            "infrastructure_id from geoobject where id = ?1) UNION select " +
                            "geometry_id from areaprimitive where infrastructure_id = (select " +
                            "infrastructure_id from geoobject where id = ?1) ";
    }
    
}
