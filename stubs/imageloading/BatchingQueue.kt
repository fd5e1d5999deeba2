// Stand-in for Volley's image loader batching (Volley is not a dependency): the batched responses by
// cache key, each with its waiting containers, and the pending delivery step.
package imageloading

class BatchingQueue {
    /** One batched request: its response or error and the containers waiting on it. */
    class Batch {
        @JvmField var response: Any? = null
        @JvmField var error: Exception? = null
        @JvmField val containers = ArrayList<Container>()
    }

    /** One caller's view of a batched request: the response it got and its listener. */
    class Container(@JvmField val listener: Listener?) {
        @JvmField var response: Any? = null
    }

    interface Listener {
        fun onResponse(container: Container, isImmediate: Boolean)
        fun onErrorResponse(error: Exception)
    }

    @JvmField val mBatchedResponses = HashMap<String, Batch>()
    @JvmField var mRunnable: Runnable? = null
}
