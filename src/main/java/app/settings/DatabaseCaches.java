package app.settings;

import app.search10.SearchSettingsCollector;

import java.util.HashMap;

/**
 * Holds only static caches that are shared by the whole process.
 */
public abstract class DatabaseCaches {
    public static final SearchSettingsCollector lruCache = new SearchSettingsCollector(10);

    public static final HashMap entriesByKey = new HashMap();
    public static final HashMap entriesByIndex = new HashMap();

    /** The settings search providers found so far: package to authority, and package to label. */
    public static final HashMap<String, String> providerAuthorities = entriesByKey;
    public static final HashMap<String, String> providerLabels = entriesByIndex;
    public static final SearchSettingsCollector sharedCollector = lruCache;
}
