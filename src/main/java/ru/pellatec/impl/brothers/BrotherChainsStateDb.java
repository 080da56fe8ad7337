/*
 * Answers brother-chain queries with database lookups through DatabaseHelper, passing the
 * geoobject id to each query as a string argument.
 */
package ru.pellatec.impl.brothers;

import java.util.Collection;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.AllGeometriesQuery;
import ru.pellatec.impl.queries.AllGeoobjectsQuery;

public class BrotherChainsStateDb implements BrotherChainsState {

    @Override
    public Collection<Long> getAllGeoobjects(Long geoobjectId) {
        final List<Long> brothers = DatabaseHelper.execute(
            new AllGeoobjectsQuery(String.valueOf(geoobjectId)), Long.class);
        // With no rows, the object counts as its own only brother, so the result is a one-element
        // list holding the given id. Geometry lookups get no such fallback.
        if (brothers.size() == 0) {
            brothers.add(geoobjectId);
        }
        return brothers;
    }

    @Override
    public Collection<Long> getAllGeometries(Long geoobjectId) {
        return DatabaseHelper.execute(new AllGeometriesQuery(String.valueOf(geoobjectId)), Long.class);
    }
}
