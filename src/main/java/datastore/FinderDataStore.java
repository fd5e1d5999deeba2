package datastore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The finder's data-store state that FirebaseManager holds: one entry per property name, whose
 * status 2 means the property's data is ready.
 */
public final class FinderDataStore {

    public final Map<String, Entry> valueStore = new ConcurrentHashMap<>();

    public static final class Entry {
        public int status;
    }
}
