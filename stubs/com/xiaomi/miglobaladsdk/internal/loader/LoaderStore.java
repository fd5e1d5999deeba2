// Stand-in for the mediation ad SDK (not served by any registry): the preloading of interstitial ads. Nothing is preloaded
// here, since no network fills.
package com.xiaomi.miglobaladsdk.internal.loader;

public final class LoaderStore {
    private static final LoaderStore INSTANCE = new LoaderStore();

    public static LoaderStore getInstance() {
        return INSTANCE;
    }

    public void autoLoad(String positionId, int count) {
    }
}
