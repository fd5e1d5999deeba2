/*
 * Packages one of several deferred callbacks as a Runnable, with an integer selector that picks
 * the target and two carried arguments, an Int and an untyped object. Most branches pass the
 * stored values straight to methods of other classes. Selector 7 routes to a search-result
 * handler. That handler records timing, stores the result list in a slot on the request chosen by
 * search type, rebuilds a merged list from every slot filled so far, and posts it to the
 * algorithm's mainHandler. Callbacks for different search types combine through this shared
 * request, in whatever order they arrive.
 */
package app.ad

import app.config2.CommonUtils
import app.dispatch2.DispatchRunnable
import app.finder.json.MultiImageHolder
import app.finder4.BranchSearchTask
import app.finder4.FinderSearchAlgorithm
import app.settings.AutoSuggestCache
import com.mi.appfinder.common.bean.FinderContainer
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.drm.DrmSessionEventListener
import stats.SearchStats
import android.view.View
import java.util.concurrent.CopyOnWriteArraySet
import miuix.bottomsheet.BottomSheetBehavior
import logging.Logger

class LoadTask(mInstance: Any?, mArg1: Int, mArg2: Any?, mType: Int) : Runnable {
    @JvmField val mInstance = mInstance
    @JvmField val mArg1 = mArg1
    @JvmField val mArg2 = mArg2
    @JvmField val mType = mType

    /**
     * This constructor takes the object argument before the Int and forwards to the primary one.
     * The two signatures differ in parameter types, so neither call is ambiguous.
     */
    constructor(mInstance: Any?, mArg2: Any?, mArg1: Int, mType: Int) : this(mInstance, mArg1, mArg2, mType)

    // mType selects which of the bundled callbacks this runnable performs
    override fun run() {
        // Selectors other than 0, 5, 6 and 7 match no branch, so run() does nothing for them. Each
        // branch casts unchecked, so a wrong pairing of selector and arguments throws
        // ClassCastException when the runnable runs, not when it is built.
        when (mType) {
            0 -> {
                (mInstance as BottomSheetBehavior<*>).F(mArg1, mArg2 as View?)
            }

            5 -> {
                ListenerSet.b(mInstance as CopyOnWriteArraySet<*>, mArg1, mArg2 as ListenerSet.Event<*>?)
            }

            6 -> {
                DrmSessionEventListener.EventDispatcher.d(mInstance as DrmSessionEventListener.EventDispatcher, mArg2 as DrmSessionEventListener?, mArg1)
            }

            7 -> {
                searchResultBack(mInstance as BranchSearchTask, mArg1, mArg2 as MultiImageHolder)
            }
        }
    }

    companion object {
        /**
         * Handles one search response: holder.value is read as a status code and holder.primary as
         * the list of containers.
         */
        private fun searchResultBack(searchTask: BranchSearchTask, searchType: Int, holder: MultiImageHolder) {
            Logger.info("FinderSearchAlgorithm", "... search result back:$searchType")
            // stats and endStats are the same request.stats object, so the end time is written
            // before any early return and is kept even when the response is dropped.
            val stats: SearchStats = (searchTask.request.stats as SearchStats)
            stats.searchType = searchType
            stats.markResult()
            val endTime = System.currentTimeMillis()
            val endStats = searchTask.request.stats
            endStats.endTime = endTime
            // For search types 2 and 3 only, status 13 or 18 stops processing here, so nothing is
            // stored on the request and nothing is posted.
            if (searchType == 2 || searchType == 3) {
                val status: Int = holder.value
                if (status == 13 || status == 18) {
                    Logger.warn("FinderSearchAlgorithm", "onResults: returned: isUnsupported: " + searchType)
                    return
                }
            }
            val responseType: Int = holder.value
            // These status groups are only logged. Processing continues, and a null entries list
            // is still stored below.
            if (responseType == 4 || responseType == 17 || responseType == 12 || responseType == 8) {
                Logger.warn("FinderSearchAlgorithm", "onResults:: wasCancelled: " + searchType)
            }
            if (responseType == 2 || responseType == 6 || responseType == 10 || responseType == 15) {
                Logger.warn("FinderSearchAlgorithm", "onResults:: hadError: " + searchType)
            }
            if (responseType == 20 || responseType == 23 || responseType == 22 || responseType == 21) {
                Logger.warn("FinderSearchAlgorithm", "onResults:: isResultEmpty: " + searchType)
            }
            val entries = holder.primary as List<FinderContainer?>?
            if (entries == null) {
                Logger.warn("FinderSearchAlgorithm", "onResults:: results == null: " + searchType)
            }
            // If the reference yields no algorithm, the method returns before storing entries, so
            // the request keeps its earlier lists.
            val algorithm = searchTask.finderRef.get()
            if (algorithm == null) {
                Logger.warn("FinderSearchAlgorithm", "onResults: returned: finderSearchAlgorithm == null: " + searchType)
                return
            }
            try {
                if (CommonUtils.isLocalLogcatEnabled() && entries != null) {
                    for (container in entries) {
                        if (container == null) continue
                        Logger.warn("FinderSearchAlgorithm", "logResult[Type]" + container.mContainerType + "[Title]" + container.mTitle)
                        val items = container.mElements
                        if (items == null) continue
                        for (finderItem in items) {
                            Logger.warn("FinderSearchAlgorithm", "logResult[FinderEntity]" + finderItem!!.toString())
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error("FinderSearchAlgorithm", "logResult", e)
            }
            // Type 1 fills mainResults, type 2 insertResults and type 3 extraResults. Any other
            // type stores nothing but still rebuilds and posts. Each store replaces that slot's
            // previous list, even with null.
            if (searchType != 1) {
                if (searchType != 2) {
                    if (searchType == 3) {
                        searchTask.request.extraResults = entries
                    }
                } else {
                    searchTask.request.insertResults = entries
                }
            } else {
                searchTask.request.mainResults = entries
            }
            // mRes is rebuilt from scratch on every callback. When shouldSkip() is true it stays
            // empty, and the empty list is still posted.
            val mRes = mutableListOf<FinderContainer>()
            val manager: AutoSuggestCache = searchTask.request
            if (manager.shouldSkip() == false) {
                try {
                    val result = manager.mainResults as List<FinderContainer>?
                    if (result != null && !result.isEmpty()) {
                        if (CommonUtils.isLocalLogcatEnabled()) {
                            Logger.info("DataHandler", "debugInfo = " + result.size)
                            for (finder in result) {
                                Logger.info("DataHandler", "onResults: finderContainer" + finder.mContainerType)
                                for (branch in finder.mElements ?: continue) {
                                    Logger.info("DataHandler", "subItem: BranchEntity" + branch!!.toString())
                                }
                            }
                        }
                        // Containers of type 24 or 27 are left out of the main list, and the rest
                        // keep their order.
                        for (container in result) {
                            val type: Int = container.mContainerType
                            if (type != 24 && type != 27) {
                                mRes.add(container)
                            }
                        }
                    }
                } catch (e: Exception) {
                }

                // Insert results go before the first type-25 container, else before the first
                // type-26 container, else at the end. Example: mRes [A(1), B(26), C(25)] with
                // inserts [X, Y] becomes [A, B, X, Y, C], because a type-25 match wins over an
                // earlier type-26 one.
                if (!endStats.isDone() && searchTask.request.insertResults != null) {
                    var result: FinderContainer? = null
                    val iterator = mRes.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            result = null
                            break
                        }
                        val container = iterator.next()
                        if (container.mContainerType == 25) {
                            result = container
                            break
                        }
                    }
                    if (result != null) {
                        // indexOf returns the position of the first element equal to result, which
                        // is the matched container unless an equal one appears earlier.
                        mRes.addAll(mRes.indexOf(result), searchTask.request.insertResults as List<FinderContainer>)
                    } else {
                        val iterator1 = mRes.iterator()
                        while (true) {
                            if (!iterator1.hasNext()) {
                                result = null
                                break
                            }
                            val container2 = iterator1.next()
                            if (container2.mContainerType == 26) {
                                result = container2
                                break
                            }
                        }
                        if (result != null) {
                            mRes.addAll(mRes.indexOf(result), searchTask.request.insertResults as List<FinderContainer>)
                        } else {
                            val notiCards = searchTask.request.insertResults as List<FinderContainer>?
                            if (notiCards != null && !notiCards.isEmpty()) {
                                mRes.addAll(searchTask.request.insertResults as List<FinderContainer>)
                            }
                        }
                    }
                }
                if (!endStats.isDone()) {
                    // firstExtra is a shared companion field. A non-empty extra list sets it to
                    // that list's first container, an empty list sets it to null, and a null list
                    // leaves the earlier value.
                    val finder = searchTask.request.extraResults as List<FinderContainer>?
                    if (finder != null) {
                        if (!finder.isEmpty()) {
                            AutoSuggestCache.firstExtra = finder[0]
                        } else {
                            AutoSuggestCache.firstExtra = null
                        }
                    }
                }
            }
            // The merged list, query and request reach the algorithm through DispatchRunnable
            // selector 6, which runs later via mainHandler.post rather than inside this call.
            algorithm.mainHandler.post(DispatchRunnable(algorithm, searchTask.query, searchTask.request, mRes, 6))
        }
    }
}
