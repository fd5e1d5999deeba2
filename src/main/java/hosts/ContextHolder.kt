package hosts

import android.content.Context

/** The context that a system-event receiver registers and unregisters with. */
class ContextHolder(@JvmField val context: Context)
