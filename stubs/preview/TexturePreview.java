// Stand-in for CameraX's texture view preview (a camera device; camera-view is not served): the callback
// waiting for the surface release, and the future and request it last released.
package preview;

public final class TexturePreview {
    public Completion pendingCallback;
    public Object releaseFuture;
    public Object surfaceRequest;

    /** Told once the preview surface was released. */
    public interface Completion {
        void complete();
    }
}
