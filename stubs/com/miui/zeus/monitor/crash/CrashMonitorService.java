// Stand-in for the ad SDK's crash monitor service (not served): CrashHandler hands it a crash
// report (exception, debug, moduleName); the stand-in takes no further action and stops.
package com.miui.zeus.monitor.crash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CrashMonitorService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
