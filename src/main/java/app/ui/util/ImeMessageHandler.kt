/*
 * Turns main-thread Handler messages into soft-keyboard and orientation actions. message.what
 * picks the action, message.obj supplies the View, window token or Activity, and arg1 carries the
 * orientation.
 */
package app.ui.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Handles UI-thread messages for IME visibility and screen orientation.
 * With [mode] 0 the system service and the message objects are checked strictly;
 * any other mode casts them as they come. Handles [MSG_SHOW_IME] (0),
 * [MSG_HIDE_IME] (1), and [MSG_SET_ROTATION] (2).
 */
class ImeMessageHandler(context: Context, val mode: Int) : Handler.Callback {

    /**
     * Mode 1 accepts a null service. Any other mode uses a non-null cast, so a missing service
     * throws while the object is being constructed.
     */
    val inputMethodManager: InputMethodManager? =
        if (mode == 1) {
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        } else {
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }

    /**
     * Returning true marks the three known codes as consumed. For any other code it returns false,
     * and Handler then passes the message on to its own handleMessage.
     */
    override fun handleMessage(message: Message): Boolean {
        when (mode) {
            0 -> {
                when (message.what) {
                    MSG_SHOW_IME -> inputMethodManager!!.showSoftInput(message.obj as View, 0)
                    // as? turns an obj that is not an IBinder into a null token instead of
                    // throwing.
                    MSG_HIDE_IME -> inputMethodManager!!.hideSoftInputFromWindow(
                        (message.obj as? IBinder),
                        0
                    )

                    // arg1 is written directly as the Activity's requested orientation.
                    MSG_SET_ROTATION -> (message.obj as Activity).requestedOrientation = message.arg1
                    else -> return false
                }
                return true
            }

            else -> {
                when (message.what) {
                    MSG_SHOW_IME -> inputMethodManager!!.showSoftInput(message.obj as View?, 0)
                    MSG_HIDE_IME -> inputMethodManager!!.hideSoftInputFromWindow(message.obj as IBinder?, 0)
                    MSG_SET_ROTATION -> (message.obj as Activity).requestedOrientation = message.arg1
                    else -> return false
                }
                return true
            }
        }
    }

    companion object {
        const val MSG_SHOW_IME: Int = 0
        const val MSG_HIDE_IME: Int = 1
        const val MSG_SET_ROTATION: Int = 2
    }
}
