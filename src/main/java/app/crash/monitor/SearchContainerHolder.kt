package app.crash.monitor

import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import search.callback.SearchResultListener
import search.sections.SearchSection

/**
 * The search bar's callback proxy for one search: it hands each result on to the container view,
 * and drops it once the search was canceled. Permission cards the search asks for are kept in
 * [permissionCards] until the search removes them, and go to the container's result page.
 */
class SearchContainerHolder : SearchResultListener {
    // The Java result delivery (DispatchRunnable's default kind) reads these fields by the names
    // below; the Kotlin search code uses the property names that follow.
    @JvmField var containerView: SearchContainerView? = null
    @JvmField var pendingTasks: ArrayList<Any?> = ArrayList()
    @JvmField var lock: Any = Any()
    @JvmField @Volatile var released = false
    @JvmField var paused = false
    var container: SearchContainerView?
        get() = containerView
        set(value) { containerView = value }
    var pendingResults: ArrayList<Any?>
        get() = pendingTasks
        set(value) { pendingTasks = value }
    var resultLock: Any
        get() = lock
        set(value) { lock = value }
    var isCanceled: Boolean
        get() = released
        set(value) { released = value }
    @JvmField var hasQuery = false
    var isLayoutPending: Boolean
        get() = paused
        set(value) { paused = value }
    @JvmField @Volatile var isLoading = true
    @JvmField @Volatile var bestMatchFinished = false
    @JvmField val permissionCards = LinkedHashSet<String>()

    private fun target(): SearchResultListener? {
        synchronized(resultLock) {
            return if (isCanceled) null else container
        }
    }

    override fun setSearchInAppResult(searchInAppSections: List<*>?) {
        target()?.setSearchInAppResult(searchInAppSections)
    }

    override fun setAiSearchResult(aiSearchSections: List<*>?) {
        target()?.setAiSearchResult(aiSearchSections)
    }

    override fun setBastMatchResult(section: SearchSection?) {
        target()?.setBastMatchResult(section)
    }

    override fun setLocalFiles(localFiles: List<*>?) {
        target()?.setLocalFiles(localFiles)
    }

    override fun setSuggestions(suggestions: List<Any?>?) {
        target()?.setSuggestions(suggestions)
    }

    override fun setAiRageResult(result: AiRagResult?) {
        target()?.setAiRageResult(result)
    }

    fun finishLoading() {
        isLoading = false
    }

    fun onBestMatchFinished() {
        bestMatchFinished = true
    }

    @Synchronized
    fun addPermissionCard(permission: String) {
        permissionCards.add(permission)
        if (!isCanceled) container?.requestSearchResult(permission)
    }

    @Synchronized
    fun removePermissionCard(permission: String) {
        permissionCards.remove(permission)
        if (!isCanceled) container?.requestSearchResultUpdate(permission)
    }
}
