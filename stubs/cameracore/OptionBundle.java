// Stand-in for CameraX's read-only option bundle (a camera device; camera-core is not served): a copy of the
// options a builder filled.
package cameracore;

import app.dispatch2.AdHandle;
import java.util.HashMap;
import java.util.Map;

public final class OptionBundle {
    public final Map<Object, Object> options;

    private OptionBundle(Map<Object, Object> options) {
        this.options = options;
    }

    public static OptionBundle copyOf(AdHandle source) {
        return new OptionBundle(new HashMap<>(source.options));
    }
}
