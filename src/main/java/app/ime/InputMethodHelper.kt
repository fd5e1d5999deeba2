/*
 * Gets the system input method manager once per context and caches each wrapper in a synchronized
 * weak map reached through the companion's shared provider.
 */
package app.ime

import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.util.WeakHashMap

/**
 * The input method manager of a context, made once per context by provider.
 */
class InputMethodHelper(context: Context) {
    val inputMethodManager: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    class Provider {
        private val helpers = WeakHashMap<Context, InputMethodHelper>()

        @Synchronized
        fun get(context: Context): Any = helpers.getOrPut(context.applicationContext ?: context) {
            InputMethodHelper(context.applicationContext ?: context)
        }
    }

    companion object {
        @JvmField
        val provider = Provider()
    }
}
