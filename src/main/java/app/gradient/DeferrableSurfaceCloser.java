/*
 * Holds three mutable switches. When any of them is on, closeSurfaces closes every Releasable in a
 * given list and logs once; shouldClose applies a stricter test of its own.
 */
package app.gradient;

import app.camera.core.Releasable;

import java.util.ArrayList;
import java.util.Iterator;

import app.logs.CameraLog;

public final class DeferrableSurfaceCloser {
    public boolean closeAll;
    public boolean closeOnStop;
    public boolean closeOnRelease;

    public DeferrableSurfaceCloser() {
        this.closeAll = false;
        this.closeOnStop = false;
        this.closeOnRelease = false;
    }

    public boolean shouldClose() {
        // True only when closeAll is set together with at least one of the other two.
        return (this.closeOnRelease || this.closeOnStop) && this.closeAll;
    }

    public void closeSurfaces(ArrayList deferrableSurfaces) {
        // A null list or all-false flags skip everything, and an empty list still logs. If a close
        // throws, the later surfaces stay open and nothing is logged.
        if ((this.closeAll || this.closeOnStop || this.closeOnRelease) && deferrableSurfaces != null) {
            Iterator<Releasable> it = ((ArrayList<Releasable>) deferrableSurfaces).iterator();
            while (it.hasNext()) {
                it.next().close();
            }
            CameraLog.logDebug("ForceCloseDeferrableSurface", "deferrableSurface closed");
        }
    }

    public DeferrableSurfaceCloser(boolean closeAll, boolean closeOnStop, boolean closeOnRelease) {
        this.closeAll = closeAll;
        this.closeOnStop = closeOnStop;
        this.closeOnRelease = closeOnRelease;
    }
}
