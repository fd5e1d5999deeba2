package app.dispatch2

/** A camera operation asked of a camera that is not active. */
class CameraNotActiveException(message: String) : Exception(message)
