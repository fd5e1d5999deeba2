/*
 * Holds the containers from a zero-state response; equality, hashing and text all come from that
 * one list.
 */
package search.result;

import java.util.List;

public final class ZeroStateResults {
    public final List<PseudoContainer> containers;

    public ZeroStateResults(List containers) {
        this.containers = containers;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZeroStateResults)) {
            return false;
        }
        // Equal when both container lists hold equal elements in the same order.
        if (!this.containers.equals(((ZeroStateResults) other).containers)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.containers.hashCode();
    }

    @Override
    public final String toString() {
        return "ZeroStateResults(containers=" + this.containers + ")";
    }
}
