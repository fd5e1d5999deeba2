/*
 * Caches the device's major version once, when the class first loads.
 */
package com.mi.ai.search.business.answers;

import device.DeviceVersionInfo;

public abstract class DeviceFeatureLevel {
    public static final int featureLevel = DeviceVersionInfo.getMajorVersion();
}
