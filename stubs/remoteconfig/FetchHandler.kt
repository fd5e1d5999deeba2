// Small replacement for Firebase remote config's fetch handler (firebase-config is refused by the registry):
// lets a fetch through unless the last one is younger than the minimum interval.
package remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import configerrors.ThrottledException

class FetchHandler(val metadata: ConfigMetadata) {
    fun fetch(task: Task<*>, minimumIntervalMillis: Long, customHeaders: Map<*, *>): Task<*> {
        val lastFetch = metadata.prefs.getLong("last_fetch_time_in_millis", -1L)
        if (lastFetch >= 0 && System.currentTimeMillis() - lastFetch < minimumIntervalMillis) {
            return Tasks.forException<Any>(ThrottledException())
        }
        return task
    }
}
