// Stand-in for the executors and task helpers CameraX and Firebase hand their callbacks to (neither is served).
package app.common

import android.os.Handler
import android.os.Looper
import app.config3.FetchResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import configstore.ConfigValues
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CommonUtils {
    private val background = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun backgroundExecutor(): Executor = background

    @JvmStatic
    fun mainExecutor(): Executor = Executor { main.post(it) }

    /** The fetched values as a finished task. */
    @JvmStatic
    fun toTask(response: FetchResponse): Task<ConfigValues> = Tasks.forResult(response.values)
}
