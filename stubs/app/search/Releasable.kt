// Stand-in for CameraX's deferrable surface (a camera device; camera-core is not served): its use count,
// closed state and termination future, and the global counts it logs.
package app.search

import android.util.Log
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.atomic.AtomicInteger

open class Releasable {
    val lock = Any()
    var closed = false
    var activeUses = 0
    val terminationFuture: SettableFuture<Any?> = SettableFuture.create()

    fun withLock(useCount: Int, closedCount: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$useCount, used_surfaces=$closedCount]($this)")
    }

    companion object {
        @JvmField
        val useCount = AtomicInteger(0)

        @JvmField
        val closedCount = AtomicInteger(0)
    }
}
