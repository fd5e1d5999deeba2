/*
 * Sends a tagged content query for the owner's current channel. The channel name decides the
 * route: the sports loader, the game loader, or the hot-news helper. The tag is read from a shared
 * reference when run executes, and the paging inputs come from the owner. Channels other than the
 * three named ones are queried only if the owner's loader is a GameContentLoader.
 */
package app.news

import content.loader.GameContentLoader
import content.loader.SportsContentLoader
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import java.util.TimeZone

private class LoadTagContentCoroutine(
    private val owner: NewsListFragment,
    private val channelItem: RefreshListener,
    private val requestManager: NewsDataCallback,
    private val tagRef: Ref.ObjectRef<String>
) {
    fun CoroutineScope.run() {
        // The purun_live and game branches cast the loader directly and throw if it is another
        // type. Each branch returns, so the fallback after the when block runs only for other
        // channels.
        when (owner.mCurChannel) {
            "purun_live" -> {
                (owner.contentLoader as SportsContentLoader).queryByCategory(owner.mCurChannel, owner.pageIndex, owner.nextPageUrl, channelItem, requestManager, tagRef.element, owner.lastRequestTime)
                return
            }

            "game" -> {
                (owner.contentLoader as GameContentLoader).queryNewsContent(owner.mCurChannel, owner.pageIndex, owner.nextPageUrl ?: "", channelItem, requestManager, tagRef.element, owner.lastRequestTime)
                return
            }

            "tiktok_word" -> {
                // Only the tiktok_sports tag adds a timezone parameter. For example, an offset of
                // 19,800,000 ms gives hours 5 and minutes 30, formatted "+05:30". An offset of
                // -12,600,000 ms gives hours -3 and minutes 30, formatted "-03:30".
                val tags = if (tagRef.element == "tiktok_sports") {
                    val zone: TimeZone = TimeZone.getDefault()
                    // The offset in effect now, including DST savings only when DST is active.
                    val offsetMillis: Int = zone.getOffset(System.currentTimeMillis())
                    val hours: Int = offsetMillis / (1000 * 60 * 60)
                    // abs keeps the minutes positive for negative offsets, because the sign is
                    // printed with the hours.
                    val minutes: Int = abs(offsetMillis % (1000 * 60 * 60)) / (1000 * 60)
                    val formattedOffset: String = String.format(
                        "%+03d:%02d",
                        hours, minutes
                    )
                    mapOf("timezone" to formattedOffset)
                } else null

                NewsUtils.queryHotNews(
                    owner.mCurChannel, owner.pageIndex, owner.nextPageUrl, channelItem, requestManager,
                    tagRef.element, owner.lastRequestTime, tags
                )
                return
            }
            else -> {}
        }
        (owner.contentLoader as? GameContentLoader)?.queryNewsContent(owner.mCurChannel, owner.pageIndex, owner.nextPageUrl ?: "", channelItem, requestManager, tagRef.element, owner.lastRequestTime)
    }
}
