package cameracore

/**
 * One surface of a camera session configuration and the stream use case it asks for.
 */
class SurfaceConfigEntry(val spec: Spec) {
    class Spec(val streamUseCase: Long)
}
