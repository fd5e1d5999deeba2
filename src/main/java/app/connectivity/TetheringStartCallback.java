/*
 * Feeds the outcome of a tethering start request back into a HotspotController by writing its
 * fields directly. On start or failure it stores the result in lastState and then, if a
 * stateListener is set, invokes it with the same Boolean; the error code is not used.
 */
package app.connectivity;

import android.net.TetheringManager;

import kotlin.jvm.functions.Function1;

public final class TetheringStartCallback implements TetheringManager.StartTetheringCallback {
    public final HotspotController controller;

    public TetheringStartCallback(HotspotController hotspotController) {
        this.controller = hotspotController;
    }

    @Override
    public final void onTetheringFailed(int errorCode) {
        HotspotController hotspotController = this.controller;
        // Stored before the listener runs, so a listener that reads lastState already sees the new
        // value.
        hotspotController.lastState = false;
        Function1 listener = hotspotController.stateListener;
        if (listener != null) {
            listener.invoke(Boolean.FALSE);
        }
    }

    @Override
    public final void onTetheringStarted() {
        HotspotController hotspotController = this.controller;
        hotspotController.lastState = true;
        Function1 listener = hotspotController.stateListener;
        if (listener != null) {
            listener.invoke(Boolean.TRUE);
        }
    }
}
