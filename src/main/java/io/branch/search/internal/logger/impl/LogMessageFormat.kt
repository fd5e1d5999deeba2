/*
 * Builds the tag that the file and logcat sinks print: the message tag, a colon, then the current
 * thread's toString, so the result depends on which thread calls it.
 */
package io.branch.search.internal.logger.impl

import io.branch.search.internal.logger.LogMessage

internal fun LogMessage.formatTag(): String {
    return "$tag:${Thread.currentThread()}"
}
