// Stand-in for the Columbus ad SDK's native-ad layout widget that refreshes its state (not served by any registry).
package com.zeus.gmc.sdk.mobileads.layout.widget;

public interface StateWidget {
    void update();
}
