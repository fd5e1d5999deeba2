// Stand-in for CameraX's live data observable (a camera device; camera-core is not served): its current
// result, read from the future that holds it.
package app.search

import java.util.concurrent.Future

class ReleasableHolder(future: Future<*>) {
    val result: Lazy<Any?> = lazy { future.get() }
}
