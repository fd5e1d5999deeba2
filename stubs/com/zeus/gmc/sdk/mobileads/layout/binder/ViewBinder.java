// Stand-in for the Columbus ad SDK's native-ad layout view binder: binds the ad's views (not served by any registry).
package com.zeus.gmc.sdk.mobileads.layout.binder;

public interface ViewBinder {
    void bind();
}
