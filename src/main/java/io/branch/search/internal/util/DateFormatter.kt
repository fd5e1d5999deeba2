/*
 * Formats the calendar date a given number of days before now, shifted by the constructor's
 * millisecond offset, as yyyy-MM-dd in the default time zone.
 */
package io.branch.search.internal.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

internal class DateFormatter(private val timeMillis: Long) {

    companion object {
        private val MILLIS_PER_DAY = 1000L * 60 * 60 * 24
    }

    /**
     * Drops the sign, so 3 and -3 both give 259,200,000 ms.
     */
    fun daysToMillis(days: Int) = abs(days) * MILLIS_PER_DAY

    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    fun getSimpleDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd").apply {
            timeZone = TimeZone.getDefault()
        }
    }

    fun getNdaysAgoMillis(days: Int): Long {
        // The offset is added after the days are subtracted; with offset 0 and 1 day, the result
        // is now minus 86,400,000.
        return getCurrentTimeMillis() - daysToMillis(days) + timeMillis
    }

    fun formatDaysAgo(daysAgo: Int): String {
        return getSimpleDateFormat().format(Date(getNdaysAgoMillis(daysAgo)))
    }

}
