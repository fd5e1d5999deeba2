/*
 * Holds the cancellation signal that workflow runs receive as their signal input.
 */
package search.result

import io.branch.search.internal.workflow.CancellationToken as CancellationSignal

internal class CancellationToken(val cancellationSignal: CancellationSignal)
