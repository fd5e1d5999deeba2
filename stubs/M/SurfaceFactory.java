// Stand-in for CameraX's surface release callback (a camera device; camera-core is not served): once the
// camera is done with the surface, the surface and its texture are released.
package M;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.function.Consumer;

public final class SurfaceFactory implements Consumer<Object> {
    public final int kind;
    private final Surface surface;
    private final SurfaceTexture texture;

    public SurfaceFactory(int kind, Surface surface, SurfaceTexture texture) {
        this.kind = kind;
        this.surface = surface;
        this.texture = texture;
    }

    @Override
    public void accept(Object result) {
        surface.release();
        texture.release();
    }
}
