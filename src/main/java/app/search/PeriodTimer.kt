package app.search

import android.os.SystemClock

/**
 * The clock of a live match list: when its page arrived (startRealtime, elapsed realtime) and how
 * long the request had taken (elapsedTime, ms). A match's minutes from the server (its period)
 * advance with the time since then.
 */
class PeriodTimer {
    var startRealtime = 0L
    var elapsedTime = 0L

    /** Seconds played now by a match that had played [period] minutes when the page was requested. */
    fun periodLength(period: Int): Int =
        (period * 60L + (elapsedTime + SystemClock.elapsedRealtime() - startRealtime) / 1000).toInt()

    /** Milliseconds until that match's next whole minute. */
    fun periodDelay(period: Int): Long {
        val playedMillis = period * 60_000L + elapsedTime + SystemClock.elapsedRealtime() - startRealtime
        return 60_000L - playedMillis % 60_000L
    }
}
