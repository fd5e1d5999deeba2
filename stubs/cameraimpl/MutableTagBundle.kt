// Stand-in for CameraX's mutable tag bundle (a camera device; camera-core is not served).
package cameraimpl

class MutableTagBundle {
    val tags = HashMap<String, Any?>()
}
