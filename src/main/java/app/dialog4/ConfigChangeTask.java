/*
 * Runnable that holds a dialog root view, the screen size in dp captured when it was built, and
 * four inset values. When run, it reads the view's current configuration. Only if the width or
 * height in dp differs from the stored values does it notify the root view's ConfigChangeCallback
 * with the new configuration and the stored insets.
 */
package app.dialog4;

import android.content.res.Configuration;

import app.rewarded.impl.DeviceUtils;

import miuix.appcompat.internal.widget.DialogRootView;
import miuix.autodensity.AutoDensityConfig;

/** Handles rootview configuration changes for dialogs. */
public final class ConfigChangeTask implements Runnable {
    public final DialogRootView rootView;
    public final int screenWidthDp;
    public final int screenHeightDp;
    public final int insetLeft;
    public final int insetTop;
    public final int insetRight;
    public final int insetBottom;
    /**
     * May be null. When set, run applies the density override to the configuration before
     * comparing, and refreshes device info when a change is found.
     */
    public final miuix.autodensity.a densityConfig;

    public ConfigChangeTask(
            DialogRootView rootView,
            miuix.autodensity.a densityConfig,
            int screenWidthDp,
            int screenHeightDp,
            int insetLeft,
            int insetTop,
            int insetRight,
            int insetBottom) {
        this.rootView = rootView;
        this.densityConfig = densityConfig;
        this.screenWidthDp = screenWidthDp;
        this.screenHeightDp = screenHeightDp;
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.insetRight = insetRight;
        this.insetBottom = insetBottom;
    }

    @Override
    public final void run() {
        DialogRootView dialogRootView = this.rootView;
        Configuration configuration = dialogRootView.getResources().getConfiguration();
        miuix.autodensity.a densityConfig = this.densityConfig;
        if (densityConfig != null) {
            configuration =
                    AutoDensityConfig.updateDensityOverrideConfiguration(dialogRootView.getContext(), configuration);
        }
        // For example, stored 411 x 891 against a current 891 x 411 after rotation counts as a
        // change; an equal pair does nothing at all.
        if (configuration.screenWidthDp != this.screenWidthDp
                || configuration.screenHeightDp != this.screenHeightDp) {
            if (densityConfig != null) {
                DeviceUtils.updateDeviceInfo(dialogRootView.getContext());
            }
            ConfigChangeCallback configChangeCallback = dialogRootView.i;
            // If no callback is set on the root view, the change is dropped without notice.
            if (configChangeCallback != null) {
                configChangeCallback.onConfigurationChanged(
                        configuration,
                        this.insetLeft,
                        this.insetTop,
                        this.insetRight,
                        this.insetBottom);
            }
        }
    }
}
