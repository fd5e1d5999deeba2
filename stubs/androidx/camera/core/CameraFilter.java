// Stand-in for CameraX (androidx.camera, served only outside the registries reached here): a
// device's cameras are not rebuilt; this machine has none.
package androidx.camera.core;

/** Picks the cameras a selector allows. */
public interface CameraFilter {
    /** The lens facing this filter asks for. */
    int getLensFacing();
}
