package app.settings;

import kotlin.collections.ArraysKt;

import java.util.Set;

public abstract class SettingsKeys {
    /**
     * The two lists differ: only keys holds "icon", and only keySet holds "class".
     */
    public static final String[] keys = {"package", "title", "path", "icon", "intent", "resource"};

    public static final Set keySet = ArraysKt.toSet(new String[]{"package", "title", "path", "intent", "class", "resource"});
}
