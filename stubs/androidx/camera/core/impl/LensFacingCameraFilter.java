// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.core.impl;

import androidx.camera.core.CameraFilter;

/** Allows the cameras of one lens facing (CameraSelector.LENS_FACING_FRONT 0, BACK 1). */
public final class LensFacingCameraFilter implements CameraFilter {
    private final int lensFacing;

    public LensFacingCameraFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    @Override
    public int getLensFacing() {
        return lensFacing;
    }
}
