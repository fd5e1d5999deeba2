// Stand-in for the mediation ad SDK (not served by any registry): an init listener that also hears of failures.
package com.xiaomi.miglobaladsdk;

public interface NewSdkInitializationListener extends SdkInitializationListener {
    void onInitializationFailed(String errorMsg);
}
