// Stand-in for CameraX's stream use case (a camera device; camera-core is not served).
package cameracore;

public enum StreamUseCase { PREVIEW, STILL_CAPTURE, VIDEO_RECORD }
