package search.result

import io.branch.search.internal.workflow.CancellationSignal

/**
 * Its signal is passed to every workflow run under the input key "signal".
 */
class CancellationToken(val cancellationSignal: CancellationSignal)
