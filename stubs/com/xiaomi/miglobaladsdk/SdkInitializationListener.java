// Stand-in for the mediation ad SDK's init callback (not served by any registry).
package com.xiaomi.miglobaladsdk;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
