package app.settings;

import app.collections.ArrayFormatter;

import java.util.Set;

public abstract class SettingsKeys {
    /**
     * The two lists differ: only keys holds "icon", and only keySet holds "class".
     */
    public static final String[] keys = {"package", "title", "path", "icon", "intent", "resource"};

    public static final Set keySet = ArrayFormatter.toSet(new String[]{"package", "title", "path", "intent", "class", "resource"});
}
