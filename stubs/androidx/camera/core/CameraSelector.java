// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.core;

import java.util.LinkedHashSet;

/** The cameras a use case may bind to, as a set of filters. */
public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final LinkedHashSet<CameraFilter> filters;

    public CameraSelector(LinkedHashSet<CameraFilter> filters) {
        this.filters = filters;
    }

    /** The first of the given cameras; IllegalArgumentException when there is none to pick. */
    public <T> T select(java.util.Collection<T> cameras) {
        java.util.Iterator<T> it = cameras.iterator();
        if (!it.hasNext()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        return it.next();
    }

    /** The lens facing the filters ask for, or null when none does. */
    public Integer getLensFacing() {
        Integer facing = null;
        for (CameraFilter filter : filters) {
            facing = filter.getLensFacing();
        }
        return facing;
    }
}
