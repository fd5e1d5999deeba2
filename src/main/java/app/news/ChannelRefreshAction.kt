package app.news

/**
 * A click action of the channel's feed adapter (item, "more" and game clicks, by [kind]): it
 * reloads the channel's first page.
 */
class ChannelRefreshAction(private val fragment: NewsListFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.loadNews(null, false)
    }
}
