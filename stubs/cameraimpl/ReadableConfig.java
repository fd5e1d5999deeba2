// Stand-in for CameraX's readable config (camera-core is not served): hands each option to a visitor.
package cameraimpl;

import camerainterop.OptionVisitor;

public interface ReadableConfig {
    void visitOptions(OptionVisitor visitor);
}
