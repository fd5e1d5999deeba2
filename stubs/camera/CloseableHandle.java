// Stand-in for a CameraX internal (camera-core is not served): a handle released when a future fails.
package camera;

public interface CloseableHandle {
    void close();
}
