package app.feed

/** When the news channel request was sent (wall clock, ms); its callback reports the elapsed time. */
object NewsStats {
    @JvmField
    var requestStartTime = 0L
}
