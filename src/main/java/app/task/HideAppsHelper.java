/*
 * Answers whether a package is hidden as a privacy app, caching answers in a shared concurrent
 * set. The first call fills the set from the system security service's privacy-app list through
 * reflection; if that throws, later calls ask a content provider per package instead and update
 * the set with each answer. queryProvider remembers whether that provider exists.
 */
package app.task;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public abstract class HideAppsHelper {
    // 所有被隐藏的应用
    public static final ConcurrentHashMap.KeySetView hiddenPackages = ConcurrentHashMap.newKeySet();
    /** The same set, under the name that PreInstallIconManager reads. */
    public static final ConcurrentHashMap.KeySetView hidePackageName = hiddenPackages;

    // 是否使用ContentProvider的方式来获取隐藏应用
    public static volatile boolean useProvider = false;

    // ContentProvider是否可用
    public static Boolean providerSupported = null;

    /** isAppHidden, under the name the settings search provider scan calls. */
    public static boolean isHidden(Context context, String packageName) {
        return isAppHidden(context, packageName);
    }

    // 是否隐藏此应用（缓存为空时先通过SecurityManager加载；加载失败后改为查询ContentProvider）
    public static boolean isAppHidden(Context context, String packageName) {
        // An empty set triggers the bulk load; the entry added in finally keeps the set non-empty,
        // so later calls skip the load even when it failed or found nothing.
        if (hiddenPackages.isEmpty()) {
            try {
                Object securityManager = context.getSystemService("security");
                if (securityManager == null) {
                    Logger.warn("HideAppsHelper", "getAllPrivacyApps: SecurityManager is null");
                } else {
                    Method method = securityManager.getClass().getMethod("getAllPrivacyApps", int.class);
                    // Calls getAllPrivacyApps for user 0; a result that is not a List leaves
                    // useProvider unchanged and the set holding only the entry added in finally.
                    Object result = method.invoke(securityManager, 0);
                    if (result instanceof List) {
                        List<String> privacyApps = (List<String>) result;
                        hiddenPackages.addAll(privacyApps);
                        useProvider = false;
                        Logger.debug("HideAppsHelper", "addAllPrivacyAppsToCache: added " + hiddenPackages.size() + " apps");
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing method or a refused call, switches to per-package
                // provider queries.
                useProvider = true;
                Logger.error("HideAppsHelper", "getAllPrivacyApps failed: " + e.getMessage());
            } finally {
                hiddenPackages.add("");
            }
        }

        // In provider mode the set is only updated, never read for the answer; a thrown query or a
        // reply without a result key counts as not hidden.
        if (useProvider) {
            Bundle bundle = new Bundle();
            bundle.putString("packageName", packageName);
            bundle.putInt("userId", 0);
            Bundle result = null;
            try {
                result = queryProvider(context, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (result != null && result.containsKey("result")) {
                boolean hide = result.getBoolean("result");
                Logger.debug("HideAppsHelper", "hide app: " + hide + " pkg: " + packageName);

                if (hide) {
                    hiddenPackages.add(packageName);
                } else {
                    hiddenPackages.remove(packageName);
                }
                return hide;
            } else {
                return false;
            }
        }
        return hiddenPackages.contains(packageName);

    }

    public static Bundle queryProvider(Context context, Bundle bundle) throws RemoteException {
        // providerSupported is null until the first lookup, false when that lookup found no
        // provider, and true once a client was obtained; after false every query returns null
        // without a lookup.
        if (providerSupported != null && !providerSupported) {
            return null;
        }

        Logger.debug("HideAppsHelper", "SecureProvider Start: ");
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient provider = contentResolver.acquireUnstableContentProviderClient(Uri.parse("content://com.miui.securitycenter.app.hide"));
        if (provider == null) {
            // Only the unknown state becomes false, so a missing provider after an earlier success
            // leaves true and the next call tries again.
            if (providerSupported == null) {
                providerSupported = false;
            }
            Logger.warn("HideAppsHelper", "getResultFromProvider provider is null");
            return null;
        }
        providerSupported = true;
        try {
            return provider.call("isPrivacyApp", null, bundle);
        } finally {
            provider.close();
        }
    }
}
