package searchcore

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The threads search work runs on: a pool for search requests and one handler thread for
 * dispatched tasks.
 */
class SearchRuntime private constructor() {

    val threads = Threads()

    class Threads {
        private val searchPool = Executors.newCachedThreadPool()

        fun searchExecutor(): Executor = searchPool
    }

    class Dispatcher {
        val handler: Handler by lazy {
            val thread = HandlerThread("search-dispatcher")
            thread.start()
            Handler(thread.looper)
        }
    }

    companion object {
        @JvmField
        val instance = SearchRuntime()

        @JvmField
        val dispatcher = Dispatcher()
    }
}
