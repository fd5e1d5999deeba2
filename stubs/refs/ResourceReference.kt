// Stand-in for Glide's weak reference to an active resource (package-private in the served Glide):
// the cache key it was stored under.
package refs

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class ResourceReference(@JvmField val key: Any?, resource: Any, queue: ReferenceQueue<Any>) :
    WeakReference<Any>(resource, queue)
