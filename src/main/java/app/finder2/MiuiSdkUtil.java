/*
 * Sets or clears the light-status-bar flag on a window. When the class loads it also probes a set
 * of vendor framework constants by reflection. Each probe reads static fields named by string
 * through CommonUtils.findField and logs the exception message when a class or field is missing,
 * so class loading still completes on devices that lack them. The two status bar methods change
 * one system UI flag and leave the others intact.
 */
package app.finder2;

import android.view.View;
import android.view.Window;

import app.util5.CommonUtils;
import logging.Logger;

public abstract class MiuiSdkUtil {

    static {
        // Each group sits in its own try, so a missing class only logs and the later groups still
        // run.
        try {
            int i = CommonUtils.findField("miui.util.ErrorReport", "FLAG_UNMETERED_NETWORK_ONLY").getInt(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field miui.util.ErrorReport.FLAG_UNMETERED_NETWORK_ONLY ex = " + e.getMessage());
        }

        try {
            // Within a group the first missing field throws, and the remaining lookups of that
            // group are skipped.
            String EXTRA_BUNDLE = (String) CommonUtils.findField("miui.accounts.ExtraAccountManager", "EXTRA_BUNDLE").get(null);
            String EXTRA_UPDATE_TYPE = (String) CommonUtils.findField("miui.accounts.ExtraAccountManager", "EXTRA_UPDATE_TYPE").get(null);
            String EXTRA_WIPE_DATA = (String) CommonUtils.findField("miui.accounts.ExtraAccountManager", "EXTRA_WIPE_DATA").get(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field miui.accounts.ExtraAccountManager.EXTRA_BUNDLE EXTRA_UPDATE_TYPE EXTRA_WIPE_DATA ex = " + e.getMessage());

        }

        try {
            int TYPE_REMOVE = CommonUtils.findField("miui.accounts.ExtraAccountManager", "TYPE_REMOVE").getInt(null);
            int TYPE_ADD = CommonUtils.findField("miui.accounts.ExtraAccountManager", "TYPE_ADD").getInt(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field miui.accounts.ExtraAccountManager.TYPE_REMOVE TYPE_ADD ex = " + e.getMessage());
        }

        try {
            // The $ form names the nested Secure class the way reflection expects it.
            String UPLOAD_LOG = (String) CommonUtils.findField("miui.provider.ExtraSettings$Secure", "UPLOAD_LOG").get(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field miui.provider.ExtraSettings.Secure.UPLOAD_LOG ex = " + e.getMessage());
        }

        try {
            // Passing null as the receiver reads the field as a static; a non-static field would
            // throw and land in the catch.
            int EXTRA_FLAG_STATUS_BAR_DARK_MODE = CommonUtils.findField("android.view.MiuiWindowManager$LayoutParams", "EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field android.view.MiuiWindowManager.LayoutParams.EXTRA_FLAG_STATUS_BAR_DARK_MODE ex = " + e.getMessage());
        }

        try {
            String XIAOMI_ACCOUNT_TYPE = (String) CommonUtils.findField("miui.content.ExtraIntent", "XIAOMI_ACCOUNT_TYPE").get(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field miui.content.ExtraIntent.Secure.XIAOMI_ACCOUNT_TYPE ex = " + e.getMessage());
        }

        try {
            int UI_MODE_TYPE_SCALE_SMALL = CommonUtils.findField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_SMALL").getInt(null);
            int UI_MODE_TYPE_SCALE_MEDIUM = CommonUtils.findField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_MEDIUM").getInt(null);
            int UI_MODE_TYPE_SCALE_LARGE = CommonUtils.findField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_LARGE").getInt(null);
            int UI_MODE_TYPE_SCALE_HUGE = CommonUtils.findField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_HUGE").getInt(null);
            int UI_MODE_TYPE_SCALE_GODZILLA = CommonUtils.findField("android.content.res.MiuiConfiguration", "UI_MODE_TYPE_SCALE_GODZILLA").getInt(null);
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "get field android.content.res.MiuiConfiguration.UI_MODE_TYPE_SCALE_* mode ex = " + e.getMessage());
        }
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons suited to a light background.
     */
    public static void setStatusBarDarkMode(Window window) {
        try {
            View decorView = window.getDecorView();
            // OR keeps every visibility flag that is already set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return;
        } catch (Exception e) {
            // Failures, a null window included, are logged and not rethrown.
            Logger.i("MiuiSdkUtil", "setStatusBarDarkMode ex = " + e.getMessage());
        }
    }

    /**
     * Undoes setStatusBarDarkMode by clearing only that flag.
     */
    public static void setStatusBarLightMode(Window window) {
        try {
            View decorView = window.getDecorView();
            // Masking with the complement clears the one bit and leaves the others as they were.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        } catch (Exception e) {
            Logger.i("MiuiSdkUtil", "setStatusBarLightMode ex = " + e.getMessage());
        }
    }
}
