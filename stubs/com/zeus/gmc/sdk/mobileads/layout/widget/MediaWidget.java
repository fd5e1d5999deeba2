// Stand-in for the Columbus ad SDK's native-ad layout media widget that refreshes its media (not served by any registry).
package com.zeus.gmc.sdk.mobileads.layout.widget;

public interface MediaWidget {
    void update();
}
