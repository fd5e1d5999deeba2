/*
 * Types each queued message one character every 10 ms, in arrival order. After each message it
 * posts ActionClickListener2.
 */
package app.finder.holder

import kotlinx.coroutines.delay

suspend fun AiRagViewHolder.typingCoroutine() {
    // The loop ends only when the channel is closed.
    for (command in channel) {

        for (ch in command) {
            summaryText.append(ch.toString())

            delay(10)
        }

        summaryText.post(
            ActionClickListener2(
                this, 0

            )
        )

    }
}
