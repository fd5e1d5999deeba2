// The app's one Sentry device-info holder (sentry-android-core 7.3.0's DeviceInfoUtil keeps its instance
// private): made once, for the application context.
package io.sentry.android.core;

import android.content.Context;

public final class DeviceInfoHolder {
    public static volatile DeviceInfoHolder instance;

    public final DeviceInfoUtil deviceInfo;

    public DeviceInfoHolder(Context context, SentryAndroidOptions options) {
        deviceInfo = new DeviceInfoUtil(context, options);
    }
}
