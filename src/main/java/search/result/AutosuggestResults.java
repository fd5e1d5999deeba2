/*
 * Holds the containers from an autosuggest response; equality, hashing and text all come from that
 * one list.
 */
package search.result;

import java.util.List;

public final class AutosuggestResults {
    public final List<PseudoContainer> containers;

    public AutosuggestResults(List containers) {
        this.containers = containers;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutosuggestResults)) {
            return false;
        }
        // Two results are equal when their container lists hold equal elements in the same order,
        // as List.equals defines.
        if (!this.containers.equals(((AutosuggestResults) other).containers)) {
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
        return "AutosuggestResults(containers=" + this.containers + ")";
    }
}
