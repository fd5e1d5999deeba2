// Stand-in for the mediation ad SDK (not served by any registry): the base of a network's adapter configuration: which adapter
// serves each ad type, the network's init, and the helpers the configurations share.
package com.xiaomi.miglobaladsdk.loader;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xiaomi.miglobaladsdk.internal.AdConfig.DspConfigManager;

import java.util.Map;

import miuix.core.util.SystemProperties;

public abstract class BaseAdapterConfiguration {
    public abstract Map<String, String> getAdapterMap();

    public abstract void initializeNetwork(Context context, Map<String, Object> extras);

    protected boolean isDefaultProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }

    protected boolean isOnlyMainProcess() {
        return DspConfigManager.getInstance().isOnlyMainProcess();
    }

    protected String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected boolean isTestMode(Map<String, Object> extras) {
        return extras != null && Boolean.TRUE.equals(extras.get("isTest"));
    }

    protected String getProp(String key) {
        return SystemProperties.get(key);
    }
}
