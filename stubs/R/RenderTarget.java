// Stand-in for CameraX's GL render target (a camera device; camera-core is not served): its renderer.
package R;

import app.dispatch2.DynamicRangeSpec;
import java.util.Map;

public final class RenderTarget {
    public final Renderer renderer;

    public RenderTarget(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Sets the renderer up for a dynamic range and its shader options. */
    public interface Renderer {
        void setup(DynamicRangeSpec range, Map<?, ?> options);
    }
}
