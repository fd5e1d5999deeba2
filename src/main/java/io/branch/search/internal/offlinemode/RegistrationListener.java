/*
 * Declares a registrar that accepts DeferralModeListener instances and reports the current
 * DeferralMode.
 */
package io.branch.search.internal.offlinemode;

public interface RegistrationListener {
    void registerStateListener(DeferralModeListener listener, boolean now);

    DeferralMode currentState();

    abstract class RegistrationListenerDefaults {
        public static void registerStateListener(RegistrationListener thiz, DeferralModeListener listener, boolean now, int mask, Object superCall) {
            if (superCall != null) { throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerStateListeners"); }
            // Bit 2 of mask stands for an omitted now argument, which then defaults to true;
            // otherwise the caller's value is passed through.
            thiz.registerStateListener(listener, (mask & 2) != 0 ? true : now);
        }
    }
}
