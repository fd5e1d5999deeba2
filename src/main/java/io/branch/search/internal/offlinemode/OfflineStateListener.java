/*
 * Declares a listener for state changes reported by an IdleStateListener, with a query for whether
 * the state is active for a Context.
 */
package io.branch.search.internal.offlinemode;

import android.content.Context;

public interface OfflineStateListener {
    void onStateChanged(IdleStateListener caller, boolean enabled);
    boolean isStateActive(Context context);

    abstract class OfflineStateListenerDefaults {
        public static void onStateChanged(OfflineStateListener thiz, IdleStateListener caller, boolean enabled, int mask, Object superCall) {
            if (superCall != null) { throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start"); }
            // When bit 2 of mask is set, enabled is replaced by its default true; a non-null
            // superCall throws before any dispatch.
            thiz.onStateChanged(caller, (mask & 2) != 0 ? true : enabled);
        }
    }
}
