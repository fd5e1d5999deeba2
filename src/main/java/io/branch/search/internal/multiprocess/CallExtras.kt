package io.branch.search.internal.multiprocess

import android.os.Bundle

/**
 * Records [value] under [key] on the call that this context stands for: the extras [Bundle] that
 * the call's cursor carries back to the caller.
 */
internal fun Any.setCallExtra(key: String, value: String) {
    (this as Bundle).putString(key, value)
}
