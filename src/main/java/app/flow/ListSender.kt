package app.flow

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

class ListSender(
    private val items: List<Job>,
    private val channel: Channel<Any?>
) {

    // Waits for every job to finish, then closes the channel
    suspend fun run() {
        for (item in items) {
            item.join()
        }
        // Closed once, after every join; an empty list closes immediately.
        channel.close()
    }
}
