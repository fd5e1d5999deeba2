// Stand-in for CameraX's aspect ratio strategy (a camera device; camera-core is not served).
package resolution;

public enum AspectRatioRule { DEFAULT_4_3, DEFAULT_16_9 }
