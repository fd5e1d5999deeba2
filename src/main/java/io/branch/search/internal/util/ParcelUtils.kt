package io.branch.search.internal.util

import android.os.Parcel

/**
 * Never returns null; a missing string yields fallback.
 */
internal fun Parcel.readStringOrDefault(fallback: String = ""): String {
    // readString may return null.
    return readString() ?: fallback
}
