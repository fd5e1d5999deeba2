// Stand-in for the Google Measurement SDK's "app went to the background" task data (the SDK's
// internals are not served): the callback whose host records it, and when it happened.
package app.flags

class BackgroundTransition(
    @JvmField val callback: Any?,
    @JvmField val elapsedTime: Long,
    @JvmField val timestampMillis: Long
)
