package app.settings;

import kotlin.collections.ArraysKt;

import java.util.Set;

public abstract class SettingsKeys {
    /**
     * The two lists differ: only keys holds "icon", and only keySet holds "class".
     */
    public static final String[] keys = {"package", "title", "path", "icon", "intent", "resource"};

    /** The fields whose joined values identify one settings row within a provider. */
    public static final String[] dedupKeys = keys;

    public static final Set keySet = ArraysKt.toSet(new String[]{"package", "title", "path", "intent", "class", "resource"});
}
