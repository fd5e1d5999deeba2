// Stand-in for CameraX's surface output info (a camera device; camera-core is not served).
package camera

class OutputInfo(val yuvRequested: Boolean)
