package app.blur

import android.os.Build

/** Window blur needs Android 12 (API 31). */
object BlurSupport {
    @JvmField val isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
