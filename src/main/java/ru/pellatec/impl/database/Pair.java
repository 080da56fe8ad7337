/*
 * Immutable holder of two values with null-tolerant, value-based equality and hashing, used for
 * two-column query rows.
 */
package ru.pellatec.impl.database;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair) {
            Pair other = (Pair) o;
            // Any Pair compares by contents regardless of its type arguments, and two null
            // components count as equal.
            return equalsWithNullCheck(this.first, other.first) &&
                    equalsWithNullCheck(this.second, other.second);
        } else {
            return false;
        }
    }

    private boolean equalsWithNullCheck(Object a, Object b) {
        return a != null ? a.equals(b) : b == null;
    }

    @Override
    public int hashCode() {
        // A null component hashes as 0, so a pair of two nulls hashes to 0.
        return (31 * getHashFor(first)) + getHashFor(second);
    }

    private int getHashFor(final Object object) {
        if (object != null) {
            return object.hashCode();
        } else {
            return 0;
        }
    }
}
