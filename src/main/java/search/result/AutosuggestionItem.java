/*
 * Wraps a result source for an autosuggestion and reuses a ResultPayload for its result id and
 * deep link, adding the typed query to the link parameters under "autosuggestion".
 */
package search.result;

import kotlin.collections.MapsKt;
import search.suggest.SearchResultSource;
import search.suggest.UnifiedEntity;
import java.util.LinkedHashMap;
import kotlin.Pair;

public final class AutosuggestionItem implements SearchResultSource {
    public final String query;
    public final ResultPayload delegate;

    public AutosuggestionItem(String query, ResultSource resultSource) {
        this.query = query;
        this.delegate = new ResultPayload(resultSource);
    }

    @Override
    public final LinkedHashMap<String, Object> getDeepLink() {
        // MapsKt.plus builds a new map from the delegate's entries plus the query pair, so the
        // delegate's own map is not changed and the query wins if the key already exists.
        return (LinkedHashMap) MapsKt.plus(this.delegate.getDeepLink(), MapsKt.mapOf(new Pair("autosuggestion", this.query)));
    }

    @Override
    public final int getResultId() {
        return this.delegate.source.getResultId();
    }

    @Override
    public final UnifiedEntity getUserHandle() {
        throw null;
    }
}
