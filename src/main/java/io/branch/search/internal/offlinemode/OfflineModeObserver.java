/*
 * Declares an observer that is told about offline start and stop through an OfflineCallbacks
 * target, and that reports whether the mode is active for a Context.
 */
package io.branch.search.internal.offlinemode;

import android.content.Context;

public interface OfflineModeObserver {
    void onModeChanged(OfflineCallbacks offlineCallbacks, boolean offlineStarted, boolean offlineStopped);
    boolean isModeActive(Context context);

    abstract class OfflineModeObserverDefaults {
        public static void onModeChanged(OfflineModeObserver thiz, OfflineCallbacks observer, boolean start, boolean stop, int mask, Object superCall) {
            if (superCall != null) { throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start"); }
            // Bit 2 defaults start to true and bit 4 defaults stop to true; for example, mask 6
            // passes true for both whatever was given.
            thiz.onModeChanged(observer, (mask & 2) != 0 ? true : start, (mask & 4) != 0 ? true : stop);
        }
    }
}
