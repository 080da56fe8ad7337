package ru.pellatec.impl.brothers;

import java.util.Collection;

/**
 * Represents current brothers chains state which we can query to
 * perform brother chains operations (e.g. get all connected geometries,
 * get all connected geoobjects and so on...)
 *
 */
public interface BrotherChainsState {

    /**
     * Returns ids connected through the same brothers chain as the given geoobject.
     */
    public Collection<Long> getAllGeoobjects(Long geoobjectId);

    public Collection<Long> getAllGeometries(Long geoobjectId);
}
