// Stand-in for Guava/CameraX's settable-future key (not served): the completer that finishes it.
package R

import concurrent.callbacks.Completer

class ResultKey {
    var completer: Completer<*>? = null
}
