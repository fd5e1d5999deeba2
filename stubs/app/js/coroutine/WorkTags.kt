// WorkManager 2.9's worker wrapper log tag (not served at 2.7.1).
package app.js.coroutine

object WorkTags {
    @JvmField
    val tag = "WM-WorkerWrapper"
}
