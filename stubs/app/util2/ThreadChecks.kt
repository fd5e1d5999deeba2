// Stand-in for CameraX's thread helper (CameraX is not served): whether the caller runs on the
// main thread.
package app.util2

import android.os.Looper

object ThreadChecks {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
