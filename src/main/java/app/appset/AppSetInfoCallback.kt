package app.appset

import android.os.Binder
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * The binder the app set service answers on; the answer completes [resultSource].
 */
class AppSetInfoCallback(@JvmField val resultSource: TaskCompletionSource<*>) : Binder()
