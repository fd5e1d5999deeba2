/*
 * Builds an int table indexed by SearchSourceType ordinal that maps nine ordinals to switch labels
 * 1 through 9. The table is sized from values().length, and any ordinal not listed keeps the
 * default label 0.
 */
package app.cache.base;

import types.SearchSourceType;

/** Maps {@link SearchSourceType} ordinals to switch case labels. */
public abstract class SearchSourceSwitchMap {
    public static final int[] $SwitchMap$types$SearchSourceType;

    static {
        int[] map = new int[SearchSourceType.values().length];
        try {
            // Each write sits in its own try, so one failing entry does not stop the rest. For
            // example, ordinal 3 maps to label 1, ordinal 2 to label 2 and ordinal 0 to label 9.
            map[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[8] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[9] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[0] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$types$SearchSourceType = map;
    }
}
