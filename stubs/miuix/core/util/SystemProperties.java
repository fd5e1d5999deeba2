package miuix.core.util;

import java.lang.reflect.Method;

/**
 * Stand-in for miuix's SystemProperties helper, which no registry serves: reads a system property
 * through android.os.SystemProperties; a failed read gives the default.
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value)
                || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
    }
}
