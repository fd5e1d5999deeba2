package app.dorrinia

import android.content.Context
import kotlinx.coroutines.Job
import java.util.concurrent.Executor

/**
 * The finder's online app recommendations: keeps the application context, the keyword of the last
 * request and the DorriNiaAppJob that loads it, so a new request can cancel the running one.
 */
class DorriNiaAppManager {
    lateinit var mContext: Context
    var executor: Executor? = null
    var keyword: String? = null

    /** The keyword of the request whose results are still wanted. */
    val currentQuery: String? get() = keyword
    var job: Job? = null

    fun initialize(context: Context?, executor: Executor?) {
        mContext = context!!.applicationContext
        this.executor = executor
    }
}
