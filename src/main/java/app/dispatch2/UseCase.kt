package app.dispatch2

/**
 * A camera use case: preview, image capture, video capture or stream sharing.
 */
abstract class UseCase
