/*
 * Reads brother chains from a binary file once, at construction, then answers each query by
 * scanning the chains in order. The file holds an int count followed by that many chains, and
 * BrothersChain parses each one. A missing or unreadable file leaves an empty chain list, so every
 * query takes its fallback.
 */
package ru.pellatec.impl.brothers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pellatec.stream.BinaryDataStream;

public class BrotherChainsStateFile implements BrotherChainsState {

    /**
     * Shared, unmodifiable result for geometry lookups that find no chain, so callers cannot add
     * to it.
     */
    private static final Collection<Long> EMPTY_COLLECTION = Collections.unmodifiableList(new ArrayList<Long>(0));
    protected List<BrothersChain> chains;

    public BrotherChainsStateFile(File brothersChainsFile) {
        // With no file there are no chains to load.
        if (brothersChainsFile.exists()) {
            try {
                final BinaryDataStream dataStream = new BinaryDataStream(new FileInputStream(brothersChainsFile));
                final int chainsCount = dataStream.readInt();
                chains = new ArrayList<BrothersChain>(chainsCount);
                for (int i = 0; i < chainsCount; ++i) {
                    chains.add(new BrothersChain(dataStream));
                }
                dataStream.close();
            } catch (Exception e) {
                chains = new ArrayList<BrothersChain>(0);
            }
        } else {
            chains = new ArrayList<BrothersChain>(0);
        }
    }

    @Override
    public Collection<Long> getAllGeoobjects(Long idOfGeoobject) {
        // The first chain that contains the id wins, and its ids come back as a newly built list.
        for (BrothersChain brothersChain : chains) {
            if (brothersChain.containsGeoobjectId(idOfGeoobject)) {
                return brothersChain.getGeoobjectIds();
            }
        }
        // fallback
        final ArrayList<Long> organization = new ArrayList<Long>(1);
        // With no matching chain, the object is its own only brother, as in the database variant.
        organization.add(idOfGeoobject);
        return organization;
    }

    @Override
    public Collection<Long> getAllGeometries(Long idOfGeoobject) {
        // The lookup matches the one above, but when nothing matches it returns the shared empty
        // collection instead of a singleton.
        for (BrothersChain brothersChain : chains) {
            if (brothersChain.containsGeoobjectId(idOfGeoobject)) {
                return brothersChain.getGeometriesIds();
            }
        }
        // fallback
        return EMPTY_COLLECTION;
    }
}
