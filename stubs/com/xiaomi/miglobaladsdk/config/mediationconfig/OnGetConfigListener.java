// Stand-in for the mediation ad SDK's config-server callback (not served by any registry).
package com.xiaomi.miglobaladsdk.config.mediationconfig;

public interface OnGetConfigListener {
    void onGetConfig(String config);

    void onGetConfig(String config, int state, String errorMsg);
}
