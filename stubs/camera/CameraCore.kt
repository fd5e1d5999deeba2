// Stand-in for CameraX's camera core (a camera device; camera-core is not served): the executor its start-up runs on.
package camera

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class CameraCore {
    val executor: Executor = Executors.newSingleThreadExecutor()
}
