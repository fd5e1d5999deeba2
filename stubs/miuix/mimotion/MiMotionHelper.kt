// Stand-in for miuix's display refresh-rate helper (a system service of the device, not served): this
// machine has no adjustable display, so a preferred rate is only remembered per client.
package miuix.mimotion

import app.motion.RefreshRateClient
import java.util.WeakHashMap

class MiMotionHelper private constructor() {
    private val rates = WeakHashMap<RefreshRateClient, Int>()

    fun setPreferredRefreshRate(client: RefreshRateClient, rate: Int) {
        rates[client] = rate
    }

    companion object {
        private val instance = MiMotionHelper()

        @JvmStatic
        fun getInstance(): MiMotionHelper = instance
    }
}
