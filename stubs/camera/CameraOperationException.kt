// Stand-in for CameraX's operation exception (CameraX is not served): a camera call that could not run.
package camera

class CameraOperationException(message: String) : Exception(message)
