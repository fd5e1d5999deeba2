// Stand-in for CameraX's config builder (camera-core is not served): hands out the options it fills.
package camera;

import cameraimpl.MutableConfig;

public interface ConfigBuilder {
    MutableConfig resolveSource();

    Object buildSnapshot();
}
