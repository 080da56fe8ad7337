/*
 * Holds one brother chain parsed from a stream as an int length followed by that many link
 * records. It can list the chain's geoobject ids, list its non-null geometry ids, and test whether
 * it contains a geoobject. Each list getter builds a new list on every call.
 */
package ru.pellatec.impl.brothers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pellatec.stream.BinaryDataStream;

public class BrothersChain {

    protected List<BrotherLink> brothersChain;

    public BrothersChain(BinaryDataStream dataStream) throws IOException {
        // The length prefix sets both the list capacity and how many link records are read next.
        final int chainLength = dataStream.readInt();
        brothersChain = new ArrayList<BrotherLink>(chainLength);
        for (int i = 0; i < chainLength; ++ i) {
            brothersChain.add(new BrotherLink(dataStream));
        }
    }

    public int size() {
        return brothersChain.size();
    }

    public Collection<Long> getGeoobjectIds() {
        // Results keep chain order, one geoobject id per link, so the count equals size().
        final Collection<Long> result = new ArrayList<Long>(size());
        for (BrotherLink brotherLink : brothersChain) {
            result.add(brotherLink.getGeoobjectId());
        }
        return result;
    }

    public Collection<Long> getGeometriesIds() {
        final Collection<Long> result = new ArrayList<Long>(size());
        for (BrotherLink brotherLink : brothersChain) {
            // Links with a null geometry id are skipped, so this list can be shorter than size().
            if (brotherLink.getGeometryId() != null) {
                result.add(brotherLink.getGeometryId());
            }
        }
        return result;
    }

    public boolean containsGeoobjectId(Long idOfGeoobject) {
        // Unboxing once lets the loop compare primitive values instead of Long references. A null
        // argument throws NullPointerException here.
        final long rawId = idOfGeoobject;
        for (BrotherLink link : brothersChain) {
            if (link.getGeoobjectId() == rawId) {
                return true;
            }
        }
        return false;
    }
}
