// Stand-in for CameraX's mutable config (camera-core is not served).
package cameraimpl;

public interface MutableConfig {
}
