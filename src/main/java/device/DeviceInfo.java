package device;

import app.config2.CommonUtils;
import app.config2.SystemUtil;

/**
 * The device's system version names, read once and cached here, and its region.
 */
public final class DeviceInfo {
    public static String miuiVersionName;
    public static String hyperOsVersionName;

    public static String getSystemProperty(String key, String defaultValue) {
        return SystemUtil.getSystemProperty(key, defaultValue);
    }

    public static String getRegion() {
        return CommonUtils.getRegion();
    }
}
