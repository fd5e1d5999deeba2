package search.result;

import collections.JsonUtils;
import collections.MapUtils;
import search.suggest.SearchResultSource;
import search.suggest.UnifiedEntity;
import java.util.LinkedHashMap;
import app.coroutine2.Pair2;

/**
 * Autosuggestion result that records the suggested query in its deep link.
 */
public final class AutosuggestionItem implements SearchResultSource {
    public final String query;
    public final ResultPayload delegate;

    public AutosuggestionItem(String query, ResultSource resultSource) {
        this.query = query;
        this.delegate = new ResultPayload(resultSource);
    }

    @Override
    public final LinkedHashMap getDeepLink() {
        // The deep link is the delegate's map plus an "autosuggestion" entry holding the query.
        return JsonUtils.plus(this.delegate.getDeepLink(), MapUtils.mapOf(new Pair2("autosuggestion", this.query)));
    }

    @Override
    public final int getResultId() {
        return this.delegate.source.getResultId();
    }

    @Override
    public final UnifiedEntity getUserHandle() {
        // Always throws NullPointerException, so this item must never be asked for a user handle.
        throw null;
    }
}
