// Stand-in for the Columbus ad SDK's native-ad layout widget that lays itself out again (not served by any registry).
package com.zeus.gmc.sdk.mobileads.layout.widget;

public interface LayoutWidget {
    void refresh();
}
