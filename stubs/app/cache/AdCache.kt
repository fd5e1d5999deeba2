// Stand-in for a CameraX pending operation (CameraX is not served; a device): whether it is ready, so
// the caller picks the step to run.
package app.cache

interface AdCache {
    val isReady: Boolean
}
