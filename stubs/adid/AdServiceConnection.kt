// Stand-in for an ad SDK's advertising-id service connection (the ad SDK is not served): a service
// connection whose binder is awaited once it connects.
package adid

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class AdServiceConnection(private val kind: Int) : ServiceConnection {
    private val binders = LinkedBlockingQueue<IBinder>(1)

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        binders.offer(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    /** The connected service's binder, or null when none comes within ten seconds. */
    fun awaitBinder(): IBinder? = binders.poll(10, TimeUnit.SECONDS)
}
