package app.screen

/** Which screen of the result page a click lands on; the result page starts at screen 0. */
object ScreenTracker {
    @JvmField
    var screenOrder = 0
}
