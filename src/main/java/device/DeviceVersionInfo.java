package device;

import android.os.Build;

import miuix.core.util.SystemProperties;

/**
 * The system's version and device class, read from system properties: the OS version name
 * ("OS2.0" gives major 2, minor 0), its version code, the device's performance level and the
 * device's form. A property the system does not set reads as 0 or false.
 */
public final class DeviceVersionInfo {

    private DeviceVersionInfo() {
    }

    private static int versionPart(int index) {
        String[] parts = SystemProperties.get("ro.mi.os.version.name").replaceAll("[^0-9.]", "").split("\\.");
        return index < parts.length ? intOf(parts[index]) : 0;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getMajorVersion() {
        return versionPart(0);
    }

    public static int getMinorVersion() {
        return versionPart(1);
    }

    public static int getSystemVersion() {
        return intOf(SystemProperties.get("ro.mi.os.version.code"));
    }

    public static int getDeviceLevel() {
        return intOf(SystemProperties.get("ro.device.level"));
    }

    public static int sdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean is64Bit() {
        return android.os.Process.is64Bit();
    }

    public static boolean isPad() {
        return SystemProperties.get("ro.build.characteristics").contains("tablet");
    }

    public static boolean isFoldable() {
        return SystemProperties.getBoolean("ro.device.foldable", false);
    }

    public static boolean isLegacyVersion() {
        return getSystemVersion() == 0;
    }

    public static boolean isLiteVersion() {
        return SystemProperties.getBoolean("ro.config.low_ram", false);
    }

    public static boolean isMiuiLite() {
        return isLiteVersion();
    }

    public static boolean isBlurDisabled() {
        return !SystemProperties.getBoolean("persist.sys.background_blur_supported", false);
    }

    public static boolean isBlurUnsupported() {
        return isBlurDisabled() || isLiteVersion();
    }
}
