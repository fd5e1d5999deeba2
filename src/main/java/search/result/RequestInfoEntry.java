/*
 * Pairs a data map with an extras map as a value object. Equality and hashing use both maps, and
 * the hash is data*31 + extras.
 */
package search.result;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestInfoEntry {
    public final Map data;
    public final Object extras;

    public RequestInfoEntry(Map data, Map extras) {
        this.data = data;
        this.extras = extras;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestInfoEntry)) {
            return false;
        }
        RequestInfoEntry requestInfoEntry = (RequestInfoEntry) other;
        // Both maps are dereferenced here and in hashCode, so neither may be null.
        if (!this.data.equals(requestInfoEntry.data)) {
            return false;
        }
        if (!this.extras.equals(requestInfoEntry.extras)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.extras.hashCode() + (this.data.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "RequestInfoEntryImpl(data=" + this.data + ", extras=" + this.extras + ")";
    }
}
