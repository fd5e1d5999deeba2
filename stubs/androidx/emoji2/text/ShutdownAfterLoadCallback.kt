// Stand-in for emoji2's background-load callback (an unnamed class inside the served emoji2 1.0.0's
// EmojiCompatInitializer, so not reachable by name): hands the loaded metadata or the failure to the
// callback, then shuts the loading pool down.
package androidx.emoji2.text

import java.util.concurrent.ThreadPoolExecutor

class ShutdownAfterLoadCallback(
    private val callback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ThreadPoolExecutor,
) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
