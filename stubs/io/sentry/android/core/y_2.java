// The app's one Sentry device-info holder (sentry-android-core 7.3.0's DeviceInfoUtil keeps its instance
// private): made once, for the application context.
package io.sentry.android.core;

import android.content.Context;

public final class y_2 {
    public static volatile y_2 g;

    public final DeviceInfoUtil deviceInfo;

    public y_2(Context context, SentryAndroidOptions options) {
        deviceInfo = new DeviceInfoUtil(context, options);
    }
}
