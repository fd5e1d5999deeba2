package com.mi.appfinder;

import android.app.SearchManager;
import android.app.SearchableInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Robolectric's search service answers null where a device lists its global searchables; the app
 * start's searchable scan (loader thread) then dies. This gives the device's answer: the searchables
 * that a test installs, else an empty list.
 */
@Implements(SearchManager.class)
public class GlobalSearchablesShadow extends ShadowSearchManager {
    public static final List<SearchableInfo> searchables = new ArrayList<>();

    @Implementation
    protected List<SearchableInfo> getSearchablesInGlobalSearch() {
        return new ArrayList<>(searchables);
    }

    @Resetter
    public static void clear() {
        searchables.clear();
    }
}
