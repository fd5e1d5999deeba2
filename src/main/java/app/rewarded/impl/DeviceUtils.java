package app.rewarded.impl;

import android.content.Context;

/** Whether the device is a tablet (smallest width of 600 dp or more), kept until the configuration changes. */
public final class DeviceUtils {
    private static Boolean pad;

    private DeviceUtils() {
    }

    public static boolean isPad(Context context) {
        if (pad == null) {
            updateDeviceInfo(context);
        }
        return pad;
    }

    public static void updateDeviceInfo(Context context) {
        pad = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
