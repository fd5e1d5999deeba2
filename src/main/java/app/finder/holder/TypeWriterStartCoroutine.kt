/*
 * Logs the message and queues it on the holder's channel for typingCoroutine.
 */
package app.finder.holder

import logging.Logger

suspend fun AiRagViewHolder.typeWriterStartCoroutine(message: String) {
    Logger.i("typeWriterWithCoroutine", message)
    channel.send(message)
}
