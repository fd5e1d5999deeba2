// Stand-in for the ad SDK's device-provisioned observer (not served by any registry): it notes
// each change of the device_provisioned setting.
package core;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

public final class DeviceProvisionObserver extends ContentObserver {
    public static final DeviceProvisionObserver observer = new DeviceProvisionObserver();

    public volatile int changes;

    private DeviceProvisionObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
        changes++;
    }
}
