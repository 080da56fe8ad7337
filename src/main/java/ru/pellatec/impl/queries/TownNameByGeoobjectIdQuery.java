/*
 * Finds the name of the town linked to a geoobject by joining it to another geoobject through a
 * column that depends on its kind. The kind string given at construction picks that column each
 * time sql is built. The id is the only bound argument.
 */
package ru.pellatec.impl.queries;

import android.util.Log;

public class TownNameByGeoobjectIdQuery implements SqlQuery {

    private static final String DEFAULT_TOWN_COLUMN_NAME = "building_town_id";

    private final String[] arguments;
    private final String geoobjectDType;

    public TownNameByGeoobjectIdQuery(long geoobjectId, String geoobjectDType) {
        this.arguments = new String[] { String.valueOf(geoobjectId) };
        this.geoobjectDType = geoobjectDType;
    }

    @Override
    public String sql() {
        return "SELECT city.name FROM geoobject go INNER JOIN geoobject city on city.id = go. " +
               getTownColumnName() + " WHERE go.id = ?";
    }

    /**
     * Building, Street and District map to their own town columns. Any other value logs an error
     * and falls back to building_town_id. A null kind throws NullPointerException from equals.
     */
    private String getTownColumnName() {
        if (geoobjectDType.equals("Building")) {
            return "building_town_id";
        }
        else if (geoobjectDType.equals("Street")) {
            return "street_town_id";
        }
        else if (geoobjectDType.equals("District")) {
            return "district_town_id";
        }
        else {
            Log.e("4geo", getClass().toString() + ": geoobject dType wasn't indefied!");
            return DEFAULT_TOWN_COLUMN_NAME;
        }
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
