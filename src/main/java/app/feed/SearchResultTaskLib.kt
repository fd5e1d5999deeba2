package app.feed

import android.database.SQLException
import app.backend.BackendEntry
import app.core.Priority
import app.backend.BackendRegistry
import app.flush.FlushTask
import java.util.concurrent.CountDownLatch

/**
 * Kinds 4 and 5 of SearchResultTask, which nothing creates: a copy of the branch SDK's logger
 * flush and of the transport runtime's re-enqueue of an event at highest priority. Kept whole and
 * left out of the build; they need the logger's short-named impl and the unserved transport backend types.
 */
class SearchResultTaskLib(val mode: Int, val target: Any?, val payload: Any?) : Runnable {
    override fun run() {
        when (mode) {
            4 -> run {

                io.branch.search.internal.logger.impl.b_2.a(
                    target as io.branch.search.internal.logger.impl.b_2,
                    payload as io.branch.search.internal.logger.b_2
                )
            }
            5 -> {

                with(target as FlushTask) {

                    with(properties) {


                        try {
                            // The entry is re-enqueued at HIGHEST priority. An SQLException is
                            // swallowed so that execution still reaches the latch countdown below.
                            val entry = (entry as BackendEntry).withPriority(Priority.HIGHEST)
                            BackendRegistry.getInstance().uploader.enqueue(entry, 1)
                        } catch (e: SQLException) {
                        }


                    }


                }


                (payload as CountDownLatch).countDown()


            }
        }
    }
}
