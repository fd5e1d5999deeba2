// Stand-in for CameraX's value factory (camera-core is not served).
package camera2;

public interface ValueFactory {
    Object get();

    boolean isEnabled();
}
