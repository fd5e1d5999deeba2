package app.capture

/**
 * The kinds of camera use case.
 */
enum class UseCaseType {
    PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE, STREAM_SHARING, UNDEFINED
}
