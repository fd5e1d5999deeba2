// Stand-in for CameraX's tag bundle (androidx.camera.core.impl, not served by Maven Central): tags carried by a capture request.
package H;

public class TagBundle {
}
