// Stand-in for CameraX's future callback listener (CameraX is not served): once the future is done,
// hands its value or failure to the callback.
package app.futures

import com.google.common.util.concurrent.FutureCallback
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class FutureListener(private val kind: Int, private val future: Future<*>, private val callback: Any?) : Runnable {
    override fun run() {
        val target = callback as FutureCallback<Any?>
        val value = try {
            future.get()
        } catch (e: ExecutionException) {
            target.onFailure(e.cause ?: e)
            return
        } catch (e: Throwable) {
            target.onFailure(e)
            return
        }
        target.onSuccess(value)
    }
}
