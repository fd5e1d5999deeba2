// Stand-in for the mediation ad SDK (not served by any registry): the ad style config; the default one the app gives is the config.
package com.xiaomi.miglobaladsdk.internal.config;

public final class StyleConfigManager {
    private static final StyleConfigManager INSTANCE = new StyleConfigManager();

    private volatile String style;

    public static StyleConfigManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void setDefaultStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
