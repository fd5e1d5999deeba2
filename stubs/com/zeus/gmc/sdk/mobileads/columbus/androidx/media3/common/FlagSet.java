// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): a set of event flags.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common;

import android.util.SparseBooleanArray;

public final class FlagSet {
    private final SparseBooleanArray flags = new SparseBooleanArray();

    public void add(int flag) {
        flags.put(flag, true);
    }

    public boolean contains(int flag) {
        return flags.get(flag);
    }

    public int size() {
        return flags.size();
    }
}
