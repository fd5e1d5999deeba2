// Stand-in for Glide's active-resource references (the served Glide keeps ActiveResources
// package-private): the queue that collects references whose resources were collected, and the
// clean-up that drops one.
package cache

import java.lang.ref.ReferenceQueue
import refs.ResourceReference

open class ActiveReferences {
    @JvmField
    val referenceQueue = ReferenceQueue<Any>()
    @JvmField
    val active = HashMap<Any?, ResourceReference>()

    open fun cleanupReference(ref: ResourceReference) {
        synchronized(this) {
            active.remove(ref.key)
        }
    }
}
