// Stand-in for the mediation ad SDK (not served by any registry): told whether the SDK's init finished.
package com.xiaomi.miglobaladsdk.internal.init;

public interface InitListener {
    void setInitialized(boolean initialized);
}
