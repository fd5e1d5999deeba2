package com.mi.appfinder.ui.config.remote;

/**
 * Static holder for the shared HintConfigManager instance.
 */
public abstract class RemoteConfigHolder {

    /**
     * Shared instance; loaded starts false when this class initializes.
     */
    public static final HintConfigManager manager = new HintConfigManager();

    static {
        manager.loaded = false;
    }
}
