// Stand-in for CameraX's camera state update (a camera device; camera-core is not served).
package camera

class CameraUpdate
