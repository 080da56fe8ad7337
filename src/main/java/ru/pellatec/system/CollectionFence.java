/*
 * Wraps one collection and hands it out, or an immutable empty list instead when the caller passes
 * true, so removed views iterate nothing.
 */
package ru.pellatec.system;

import java.util.Collection;
import java.util.Collections;

public final class CollectionFence<T> {
    private final Collection<T> collection;

    public CollectionFence(Collection<T> collection) {
        super();
        this.collection = collection;
    }

    public Collection<T> getCollection(boolean forViewIsRemoved) {
        Collection<T> collectionVar = forViewIsRemoved ? Collections.<T>emptyList() : collection;
        return collectionVar;
    }
}
