// Stand-in for CameraX's video capture use case (a camera device; camera-video is not served).
package video

class VideoCaptureUseCase
