/*
 * Holds parsed search containers plus a flag that tells whether app fallback should run; equality,
 * hashing and text cover both.
 */
package search.result;

import java.util.List;
import app.dispatch2.StringFormatter;

public final class SearchResults {
    public final List<PseudoContainer> containers;
    public final boolean doFallbackForApps;

    public SearchResults(List containers, boolean doFallbackForApps) {
        this.containers = containers;
        this.doFallbackForApps = doFallbackForApps;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchResults)) {
            return false;
        }
        SearchResults searchResults = (SearchResults) other;
        if (!this.containers.equals(searchResults.containers)) {
            return false;
        }
        // Results with equal container lists but different flags are not equal.
        return this.doFallbackForApps == searchResults.doFallbackForApps;
    }

    @Override
    public final int hashCode() {
        // The hash is containers*31 plus 1 when the flag is set; for example, an empty list (hash
        // 1) with true gives 32.
        return (this.containers.hashCode() * 31) + (this.doFallbackForApps ? 1 : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SearchResults(containers=");
        sb.append(this.containers);
        sb.append(", doFallbackForApps=");
        return StringFormatter.appendClosing(sb, this.doFallbackForApps, ')');
    }
}
