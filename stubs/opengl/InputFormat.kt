// Stand-in for CameraX's GL input format (camera-core is not served).
package opengl

enum class InputFormat { DEFAULT, YUV }
