// Stand-in for a CameraX request failure (CameraX is not served; a device): what a request's callback
// gets instead of its results.
package app.camera

class DiffCallback(message: String) : Exception(message)
