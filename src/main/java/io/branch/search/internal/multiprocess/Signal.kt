/*
 * Pairs an ActionPrefs key with an Android CancellationSignal.
 */
package io.branch.search.internal.multiprocess

import android.os.CancellationSignal

internal data class Signal(
    val key: ActionPrefs,
    val cancellationSignal: CancellationSignal
)
