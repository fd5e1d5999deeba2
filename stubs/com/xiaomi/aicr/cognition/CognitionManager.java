package com.xiaomi.aicr.cognition;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.aicr.constant.ResultCode;

/**
 * Stand-in for the client of the device's AI cognition service (a system service of the phone,
 * not served): no such service runs here, so no capability is supported, the client never
 * connects, and a query answers that the service is not connected.
 */
public class CognitionManager {

    /** Told when the client connects to or loses the service. */
    public interface ConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    public CognitionManager(Context context, ConnectionListener listener, int[] capabilities) {
    }

    public static boolean isSupportCapability(Context context, int[] capabilities) {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public Bundle query(Bundle request) {
        Bundle result = new Bundle();
        result.putInt("Status", ResultCode.SERVICE_NOT_CONNECTED.getCode());
        return result;
    }
}
