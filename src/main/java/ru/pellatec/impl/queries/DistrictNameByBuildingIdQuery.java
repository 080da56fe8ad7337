/*
 * Resolves the name of the district that a building geoobject points to through
 * building_district_id.
 */
package ru.pellatec.impl.queries;

public class DistrictNameByBuildingIdQuery implements SqlQuery {

    private final String[] arguments;

    public DistrictNameByBuildingIdQuery(long buildingId) {
        this.arguments = new String[] { String.valueOf(buildingId) };
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // Because of the inner join, a building with no district link, or a link to a missing
        // geoobject, returns no row rather than a null name.
        return
                "SELECT district.name " +
                "FROM geoobject go " +
                "INNER JOIN geoobject district on district.id = go.building_district_id " +
                "WHERE go.id = ?";
    }

}
