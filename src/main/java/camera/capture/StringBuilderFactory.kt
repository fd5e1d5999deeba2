package camera.capture

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Small helpers shared by log lines and list adapters. */
object StringBuilderFactory {
    /** A builder holding the given parts in order, for a log line to be continued. */
    @JvmStatic
    fun create(vararg parts: Any?): StringBuilder {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder
    }

    /** Inflates a layout into parent's params; what names the call site is unused. */
    @JvmStatic
    fun inflate(context: Context, layoutId: Int, parent: ViewGroup?, attachToRoot: Boolean, what: String): View =
        LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot)
}
