package network

import android.os.Handler

/**
 * Gets connectivity changes on its handler as message 9 (obj: the active NetworkInfo) and
 * airplane-mode changes as message 10 (arg1: 1 when on).
 */
open class AirplaneModeListener(@JvmField val handler: Handler)
