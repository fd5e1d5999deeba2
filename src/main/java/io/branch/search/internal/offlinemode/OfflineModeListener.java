/*
 * Declares a listener that receives offline-mode changes along with the BatteryStateListener that
 * reported them, and that can be asked whether offline mode is enabled for a Context.
 */
package io.branch.search.internal.offlinemode;

import android.content.Context;

public interface OfflineModeListener {
    void onOfflineStateChanged(BatteryStateListener caller, boolean enabled);
    boolean isOfflineModeEnabled(Context context);

    abstract class OfflineModeListenerDefaults {
        public static void onOfflineStateChanged(OfflineModeListener thiz, BatteryStateListener caller, boolean enabled, int mask, Object superCall) {
            if (superCall != null) { throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start"); }
            // Bit 2 of mask marks enabled as omitted, so the default true is passed in its place;
            // for example, mask 2 with enabled false still passes true.
            thiz.onOfflineStateChanged(caller, (mask & 2) != 0 ? true : enabled);
        }
    }
}
