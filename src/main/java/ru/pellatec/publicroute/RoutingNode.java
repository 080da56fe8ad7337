/*
 * Graph node id together with the cost of reaching it, handed to the native route search. Equality
 * and hashing use only the node id, so a set holds at most one entry per id, whatever its cost.
 */
package ru.pellatec.publicroute;

import java.io.Serializable;

public class RoutingNode implements Serializable {
    private static final long serialVersionUID = -8334314934597181090L;

    public final long node;
    public final double distanceToNode;

    public RoutingNode(long node, double distanceToNode) {
        this.node = node;
        this.distanceToNode = distanceToNode;
    }

    @Override
    public int hashCode() {
        // The long id is cut to its low 32 bits; equal ids always give equal hashes.
        return (int) this.node;
    }

    @Override
    public boolean equals(Object o) {
        // A subclass instance counts as equal to any RoutingNode with the same id.
        if (o instanceof RoutingNode) {
            RoutingNode node = (RoutingNode) o;

            return (node.node == this.node);
        }

        return false;
    }
}
