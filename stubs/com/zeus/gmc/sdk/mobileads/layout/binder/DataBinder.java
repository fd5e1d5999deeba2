// Stand-in for the Columbus ad SDK's native-ad layout data binder: binds the ad's data to its views (not served by any registry).
package com.zeus.gmc.sdk.mobileads.layout.binder;

public interface DataBinder {
    void bind();
}
