package app.crash.monitor

import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import search.callback.SearchResultListener
import search.sections.SearchSection

/**
 * The search bar's callback proxy for one search: it hands each result on to the container view,
 * and drops it once the search was canceled. Permission cards the search asks for are kept in
 * [permissionCards] until the search removes them.
 */
class SearchContainerHolder : SearchResultListener {
    @JvmField var container: SearchContainerView? = null
    @JvmField var pendingResults: ArrayList<Any?> = ArrayList()
    @JvmField var resultLock: Any = Any()
    @JvmField @Volatile var isCanceled = false
    @JvmField var hasQuery = false
    @JvmField var isLayoutPending = false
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
    }

    @Synchronized
    fun removePermissionCard(permission: String) {
        permissionCards.remove(permission)
    }
}
