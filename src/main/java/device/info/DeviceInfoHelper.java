/*
 * Builds maps of device, app, locale and network parameters as string key-value pairs.
 * getCachedInfo fills a shared static map once and afterwards refreshes only its language and
 * locale entries, so the timestamp and network values stay as they were first captured.
 * getInfoParams builds a new map on every call, taking region, language and locale from
 * CommonUtils and setting up its locale data first when needed.
 */
package device.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.config2.CommonUtils;

import com.bumptech.glide.c_2;

import java.util.HashMap;
import java.util.Locale;

public abstract class DeviceInfoHelper {
    /**
     * A non-empty map marks the cache as already filled.
     */
    public static final HashMap infoCache = new HashMap();

    public static HashMap getCachedInfo(Context context) {
        HashMap hashMap = infoCache;
        // Later calls keep the first timestamp but refresh language and locale, so a locale change
        // after the first call still shows up.
        if (hashMap.size() > 0) {
            hashMap.put("l", Locale.getDefault().getLanguage());
            hashMap.put("locale", Locale.getDefault().toString());
            return hashMap;
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Only versionCode and versionName are read from the result, whatever the flag
            // requests.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String valueOf = String.valueOf(packageInfo.versionCode);
        String str = packageInfo.versionName;
        hashMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        hashMap.put("miui_version", Build.VERSION.INCREMENTAL);
        hashMap.put("server_code", "100");
        hashMap.put("r", CommonUtils.getRegion());
        hashMap.put("l", Locale.getDefault().getLanguage());
        hashMap.put("locale", Locale.getDefault().toString());
        hashMap.put("d", Build.DEVICE);
        hashMap.put("c", c_2.networkOperatorName(context));
        hashMap.put("v", Build.BRAND);
        hashMap.put("n", c_2.networkSubtypeName(context));
        hashMap.put("sdkVersion", "1.0.0");
        hashMap.put("pkg", packageName);
        hashMap.put("version_code", valueOf);
        hashMap.put("version_name", str);
        return hashMap;
    }

    public static HashMap getInfoParams(Context context) {
        if (CommonUtils.getRegion() == null) {
            CommonUtils.initLocale();
        }
        HashMap hashMap = new HashMap();
        try {
            // Flag 1 is GET_ACTIVITIES, the same flag getCachedInfo uses.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
            String valueOf = String.valueOf(packageInfo.versionCode);
            String str = packageInfo.versionName;
            hashMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
            hashMap.put("miui_version", Build.VERSION.INCREMENTAL);
            hashMap.put("server_code", "100");
            hashMap.put("r", CommonUtils.getRegion());
            hashMap.put("l", CommonUtils.getLanguage2());
            if (!CommonUtils.localeInitialized) {
                CommonUtils.initLocale();
            }
            // Without a stored locale object, the locale is built as language-region; e.g. "en"
            // and "US" give "en-US".
            if (CommonUtils.locale == null) {
                hashMap.put("locale", CommonUtils.getLanguage2() + "-" + CommonUtils.getRegion());
            } else {
                if (!CommonUtils.localeInitialized) {
                    CommonUtils.initLocale();
                }
                hashMap.put("locale", CommonUtils.locale.toString());
            }
            hashMap.put("d", Build.DEVICE);
            hashMap.put("c", c_2.networkOperatorName(context));
            hashMap.put("v", Build.BRAND);
            hashMap.put("n", c_2.networkSubtypeName(context));
            hashMap.put("sdkVersion", "1.0.0");
            hashMap.put("pkg", context.getPackageName());
            hashMap.put("version_code", valueOf);
            hashMap.put("version_name", str);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hashMap;
    }
}
