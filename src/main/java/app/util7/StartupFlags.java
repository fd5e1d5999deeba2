/*
 * startupFlag is a constant 0, set when the class loads.
 */
package app.util7;

import device.DeviceVersionInfo;

public abstract class StartupFlags {
    public static final int startupFlag;

    static {
        startupFlag = 0;
        DeviceVersionInfo.is64Bit();
    }
}
