/*
 * Builds, once at class load, a fixed lookup table from typed command strings to SearchFlagChange
 * entries, each pairing a mode number with the search flags it covers. The class also implements
 * SearchHost and keeps a set of listeners. BRANCH_DEBUG_MAP is an unmodifiable view over the same
 * HashMap that the static block keeps filling after wrapping it, so the four keys starting with
 * '#' that are added last are visible through the map as well.
 */
package app.debug2;

import api.result.SearchFlag;
import api.result.SearchHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public final class BranchDebugRegistry implements SearchHost {
    public static final Map<String, SearchFlagChange> BRANCH_DEBUG_MAP;
    /**
     * Copy-on-write set: iteration works on a snapshot, so listeners can be added or removed while
     * another thread walks the set.
     */
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    static {
        HashMap hashMap = new HashMap();
        // Keys come in pairs that differ only in mode over the same single flag: 1 for the true or
        // 1 suffix, 0 for false or 0.
        hashMap.put("branchdebug://true", new SearchFlagChange(1, (List) Arrays.asList(new SearchFlag[]{SearchFlag.DEBUG_INFO_IN_LOCAL_RESULT_NAMES})));
        hashMap.put("branchdebug://false", new SearchFlagChange(0, (List) Arrays.asList(new SearchFlag[]{SearchFlag.DEBUG_INFO_IN_LOCAL_RESULT_NAMES})));
        hashMap.put("forcelarsfallback://true", new SearchFlagChange(1, (List) Arrays.asList(new SearchFlag[]{SearchFlag.FORCE_LOCAL_SEARCH_FALLBACK})));
        hashMap.put("forcelarsfallback://false", new SearchFlagChange(0, (List) Arrays.asList(new SearchFlag[]{SearchFlag.FORCE_LOCAL_SEARCH_FALLBACK})));
        hashMap.put("flf://1", new SearchFlagChange(1, (List) Arrays.asList(new SearchFlag[]{SearchFlag.FORCE_LOCAL_SEARCH_FALLBACK})));
        hashMap.put("flf://0", new SearchFlagChange(0, (List) Arrays.asList(new SearchFlag[]{SearchFlag.FORCE_LOCAL_SEARCH_FALLBACK})));
        hashMap.put("\ud83d\udc10\ud83d\udc10\ud83d\udc1b\ud83d\udc10", new SearchFlagChange(1, (List) Arrays.asList(new SearchFlag[]{SearchFlag.DEBUG_INFO_IN_LOCAL_RESULT_NAMES})));
        hashMap.put("\ud83d\udc10\ud83d\udc10\ud83c\udf42\ud83d\udc10", new SearchFlagChange(1, (List) Arrays.asList(new SearchFlag[]{SearchFlag.FORCE_LOCAL_SEARCH_FALLBACK})));
        // This mode-0 entry covers every SearchFlag value, taken from values() at class load.
        hashMap.put("\ud83d\udc10\ud83d\udc10\ud83d\udc10\ud83d\udc10", new SearchFlagChange(0, (List) Arrays.asList(SearchFlag.values())));
        BRANCH_DEBUG_MAP = Collections.unmodifiableMap(hashMap);
        hashMap.put("#debug", new SearchFlagChange(2, (List) Arrays.asList(new SearchFlag[]{SearchFlag.DEBUG_INFO_IN_LOCAL_RESULT_NAMES})));
        hashMap.put("#ssmlapps", new SearchFlagChange(2, (List) Arrays.asList(new SearchFlag[]{SearchFlag.SSML_APPS})));
        hashMap.put("#nosql", new SearchFlagChange(2, (List) Arrays.asList(new SearchFlag[]{SearchFlag.NO_SQL})));
        hashMap.put("#reset", new SearchFlagChange(0, (List) Arrays.asList(new SearchFlag[]{SearchFlag.DEBUG_INFO_IN_LOCAL_RESULT_NAMES, SearchFlag.SSML_APPS})));
    }
}
