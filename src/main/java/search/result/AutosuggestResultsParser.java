/*
 * Turns a raw autosuggest response into AutosuggestResults. The response may be a bare list of
 * containers or a map that holds them under "containers". Each element is checked to be a
 * PseudoContainer and copied into a new list. Any other shape, or any element of another type,
 * throws IllegalStateException.
 */
package search.result;

import collections.CollectionUtils;
import collections.EmptyList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AutosuggestResultsParser {
    public static final AutosuggestResultsParser INSTANCE = new AutosuggestResultsParser();
    /**
     * Shared result with no containers for callers that need an empty value; parse itself builds a
     * new object each time and never returns this one.
     */
    public static final AutosuggestResults EMPTY_RESULTS = new AutosuggestResults(EmptyList.INSTANCE);

    public final Object parse(Object result) {
        boolean isList = result instanceof List;
        AutosuggestResults autosuggestResults;
        if (isList) {
            if (!(result instanceof List)) {
                throw new IllegalStateException("Got " + (result != null ? result.getClass().getSimpleName() : null));
            }
            Iterable iterable = (Iterable) result;
            // The new list's capacity comes from CollectionUtils.collectionSizeOrDefault, with 10
            // as the fallback.
            ArrayList containers = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable, 10));
            for (Object item : iterable) {
                // One element of the wrong type, including null, fails the whole parse with "Got"
                // and its simple class name, or "Got null"; no partial result is returned.
                if (!(item instanceof PseudoContainer)) {
                    throw new IllegalStateException("Got " + (item != null ? item.getClass().getSimpleName() : null));
                }
                containers.add(item);
            }
            autosuggestResults = new AutosuggestResults(containers);
        } else {
            if (!(result instanceof Map)) {
                throw new IllegalStateException("Unexpected result type: " + (result != null ? result.getClass().getName() : null));
            }
            // A missing "containers" key yields null, which fails the List check below with "Got
            // null".
            Object rawContainers = ((Map) result).get("containers");
            if (!(rawContainers instanceof List)) {
                throw new IllegalStateException("Got " + (rawContainers != null ? rawContainers.getClass().getSimpleName() : null));
            }
            Iterable iterable = (Iterable) rawContainers;
            ArrayList containers = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable, 10));
            for (Object item : iterable) {
                if (!(item instanceof PseudoContainer)) {
                    throw new IllegalStateException("Got " + (item != null ? item.getClass().getSimpleName() : null));
                }
                containers.add(item);
            }
            autosuggestResults = new AutosuggestResults(containers);
        }
        return autosuggestResults;
    }
}
