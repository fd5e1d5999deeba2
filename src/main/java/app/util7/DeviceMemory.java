/*
 * Reads memory facts through reflection on hidden android.os classes. getTotalMemory calls
 * Process.getTotalMemory and returns its value, or 0 when the lookup or the call fails in any way.
 * The static block reads the low-RAM threshold system property, passing "4" as the default.
 */
package app.util7;

import java.lang.reflect.Method;

public abstract class DeviceMemory {

    public static long getTotalMemory() {
        try {
            Method method =
                Class.forName("android.os.Process")
                    .getMethod("getTotalMemory");
            // The target method is static, so invoke gets null as its receiver; the boxed result
            // is unboxed to long.
            return (long) method.invoke(null);
        } catch (Exception e) {
            // 0 doubles as the failure value, so callers cannot tell a failed lookup from a zero
            // reading.
            return 0L;
        }
    }

    static {
        String result = "";
        try {
            Class<?>[] parameterType = new Class[]{String.class, String.class};
            Object[] parameterValue = new Object[]{"ro.config.low_ram.threshold_gb", "4"};
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("get", parameterType);
            // The method is hidden, so it is made accessible before invoke.
            get.setAccessible(true);
            result = (String) get.invoke(null, parameterValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            long totalMemory = getTotalMemory();
            long threshold = Long.parseLong(result);
        } catch (Exception ignored) {}
    }
}
