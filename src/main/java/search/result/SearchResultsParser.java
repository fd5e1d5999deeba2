/*
 * Turns a raw search response into SearchResults. A bare list of PseudoContainer items becomes the
 * containers with fallback switched on. A map supplies its "containers" list and an optional
 * Boolean "doFallbackForApps". Any other shape, or any element that is not a PseudoContainer,
 * throws IllegalStateException.
 */
package search.result;

import collections.CollectionUtils;
import collections.EmptyList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SearchResultsParser {
    public static final SearchResultsParser INSTANCE = new SearchResultsParser();
    /**
     * Shared empty result with app fallback on; it equals what parse returns for an empty bare
     * list.
     */
    public static final SearchResults EMPTY_RESULTS = new SearchResults(EmptyList.INSTANCE, true);

    public final Object parse(Object result) {
        boolean isList = result instanceof List;
        Boolean doFallback = null;
        SearchResults searchResults;
        if (isList) {
            if (!(result instanceof List)) {
                throw new IllegalStateException("Got " + (result != null ? result.getClass().getSimpleName() : null));
            }
            Iterable iterable = (Iterable) result;
            // Capacity comes from CollectionUtils.collectionSizeOrDefault with 10 as the fallback;
            // the list is new, so later changes to the input do not reach the result.
            ArrayList containers = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable, 10));
            for (Object item : iterable) {
                if (!(item instanceof PseudoContainer)) {
                    throw new IllegalStateException("Got " + (item != null ? item.getClass().getSimpleName() : null));
                }
                containers.add(item);
            }
            // A bare list carries no flag, so fallback is true on this path.
            searchResults = new SearchResults(containers, true);
        } else {
            if (!(result instanceof Map)) {
                throw new IllegalStateException("Unexpected result type: " + (result != null ? result.getClass().getName() : null));
            }
            Map map = (Map) result;
            Object rawContainers = map.get("containers");
            if (!(rawContainers instanceof List)) {
                throw new IllegalStateException("Got " + (rawContainers != null ? rawContainers.getClass().getSimpleName() : null));
            }
            Iterable iterable = (Iterable) rawContainers;
            ArrayList containers = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable, 10));
            for (Object item : iterable) {
                // A null or foreign element stops the parse with "Got" and its simple class name,
                // or "Got null".
                if (!(item instanceof PseudoContainer)) {
                    throw new IllegalStateException("Got " + (item != null ? item.getClass().getSimpleName() : null));
                }
                containers.add(item);
            }
            // Only a real Boolean is taken; a value of another type, such as the string "false",
            // is ignored just like a missing key.
            Object rawFallback = map.get("doFallbackForApps");
            if (rawFallback instanceof Boolean) {
                doFallback = (Boolean) rawFallback;
            }
            // Fallback for apps defaults to true when the flag is absent
            boolean doFallbackForApps = doFallback != null ? doFallback.booleanValue() : true;
            searchResults = new SearchResults(containers, doFallbackForApps);
        }
        return searchResults;
    }
}
