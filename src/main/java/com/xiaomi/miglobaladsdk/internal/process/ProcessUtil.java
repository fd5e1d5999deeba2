/*
 * Finds the current process name, preferring Application.getProcessName on API 28 and above and
 * falling back to a reflective call into ActivityThread when that gives null or an empty string.
 */
package com.xiaomi.miglobaladsdk.internal.process;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import logging.Logger;

import java.lang.reflect.Method;

public abstract class ProcessUtil {
    private static String cachedProcessName;

    // Reads the process name through the hidden ActivityThread.currentProcessName() method
    public static String readCurrentProcessName() {
        String processName = null;
        try {
            // Passing false skips static initialisation, and the Application class loader is used
            // to reach the framework class.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());
            Method declaredMethod = activityThreadClass.getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Exception e) {
            // Any reflection failure is logged and the method returns null.
            Logger.error("ProcessUtil", "", e);
        }
        return processName;
    }

    public static String getProcessName() {
        // Each call queries again and overwrites the field; TextUtils.isEmpty treats both null and
        // an empty string as missing.
        cachedProcessName = queryProcessName();
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = readCurrentProcessName();
        }
        return cachedProcessName;
    }

    public static String queryProcessName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        return Application.getProcessName();
    }
}
