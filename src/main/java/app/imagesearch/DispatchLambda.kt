/*
 * Bundles several one-argument callbacks into one Function1. invoke switches on dispatchType,
 * reads the two captured values, and treats p1 as that case's argument. Cases 2, 3, 5, 6 and 7
 * receive an SQLiteConnection and write through a DAO insert adapter or a prepared statement, so
 * they run on whatever connection or transaction the caller provides. The other cases drive the
 * UI: choosing an image-search function, slicing text, deciding whether a permission tip is
 * needed, and switching the news category. Cases 0, 4 and 8 return Unit, case 1 returns the
 * supplied function's result, and unknown types return null.
 */
package app.imagesearch

import android.content.Context
import androidx.core.content.ContextCompat
import app.altefen.AlteFenDao
import app.altefen.AlteFenInsertionAdapter
import app.capability.NlpManager
import app.feed.ZeroPageListAdapter
import app.finder.base.ItemViewHolder
import app.history.HistoryDao
import logging.Logger
import app.news.NewsListFragment
import prefs.AnswerPrefs
import com.mi.appfinder.settings.SettingsDao
import app.settings.InsertAdapter
import androidx.sqlite.SQLiteConnection
import app.util7.AppUtils
import com.mi.ai.search.business.answers.bean.AlteFenTableBean
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.IntentItemDao_Impl
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem

// DispatchLambda.kt — dispatched Function1 across multiple call sites
class DispatchLambda(val dispatchType: Int, val captured1: Any?, val captured2: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (dispatchType) {
            0 -> {
                val position = p1 as Int
                // Position 0 sets searchType to 1 and any other position sets 2. The label at that
                // position in captured2 is then stored under a preference key.
                val resultId = if (position != 0) {
                    2
                } else {
                    1
                }
                val activity = captured1 as ImageSearchCameraActivity
                activity.searchType = resultId
                activity.recycler.smoothScrollToPosition(position)
                val selectedFunction = (captured2 as List<String>).get(position)
                AnswerPrefs.putString("picture_search_selected_function", selectedFunction)
                return Unit
            }
            1 -> {
                // Passes up to four characters starting at the given position
                val position = p1 as Int
                // The end index is position + 4, clamped to the string length when it falls
                // outside 0..length. Example: length 10 and position 8 give end 12, clamped to 10,
                // so the slice has two characters. position itself must lie within the string, or
                // subSequence throws.
                val resultId = position + 4
                val intValue = if (resultId !in 0..(captured1 as CharSequence).length) {
                    (captured1 as String).length
                } else {
                    resultId
                }
                val slice = (captured1 as String).subSequence(position, intValue)
                return (captured2 as Function1<CharSequence, Any?>).invoke(slice)
            }
            2 -> {
                val txConnection = p1 as SQLiteConnection
                val initialId = (captured1 as SettingsDao).insertAdapter as InsertAdapter
                val item = captured2 as List<Any?>
                // Inserts the whole captured2 list on the caller's connection through the settings
                // DAO's insert adapter.
                initialId.insert(txConnection, item)
                return null
            }
            3 -> {
                // Delegates to the DAO's static transaction helper and returns whatever it
                // returns.
                return IntentItemDao_Impl.insertItemsTx(
                    captured1 as IntentItemDao_Impl,
                    captured2 as List<IntentItemBean>,
                    p1 as SQLiteConnection
                )
            }
            4 -> {
                // A setting switch of 1 skips every check. Otherwise the SMS permission is checked
                // first, then both media read permissions; the first one missing only logs.
                if (NlpManager.instance.getSettingSwitch() != 1) {
                    val application = NlpManager.instance.application
                    // 0 is PackageManager.PERMISSION_GRANTED.
                    if (ContextCompat.checkSelfPermission(application, "android.permission.READ_SMS") == 0) {
                        if (AppUtils.hasPermission(application, "android.permission.READ_MEDIA_IMAGES") && AppUtils.hasPermission(application, "android.permission.READ_MEDIA_VIDEO")) {
                            // Only when all three permissions are granted is the adapter action
                            // posted to the holder's view, so it runs later on that view's UI
                            // thread.
                            val zeroPageAdapter = captured2 as ZeroPageListAdapter
                            (captured1 as ItemViewHolder).itemView.post(app.finder.dispatch.DispatchRunnable(zeroPageAdapter, 26))
                            return Unit
                        }
                        Logger.info("qsb.NLPManager", "needTipCard 弹出: 全搜无图片读取权限")
                    } else {
                        Logger.info("qsb.NLPManager", "needTipCard 弹出: 全搜无短信权限")
                    }
                }
                return Unit
            }
            5 -> {
                ((captured1 as AlteFenDao).insertionAdapter as AlteFenInsertionAdapter).insert(
                    p1 as SQLiteConnection,
                    captured2 as AlteFenTableBean
                )
                return null
            }
            6 -> {
                // captured1 is the SQL and captured2 its arguments, bound from index 1, SQLite's
                // first parameter. Null entries bind SQL NULL.
                val stmt = (p1 as SQLiteConnection).prepare(captured1 as String)
                try {
                    var index = 1
                    for (key in captured2 as ArrayList<String?>) {
                        if (key == null) {
                            stmt.bindNull(index)
                        } else {
                            stmt.bindText(index, key)
                        }
                        index++
                    }
                    // Runs the statement once; finally closes it even if binding or stepping
                    // throws.
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return null
            }
            7 -> {
                ((captured1 as HistoryDao).insertAdapter as InsertAdapter).insert(
                    p1 as SQLiteConnection,
                    captured2 as ArrayList<Any?>
                )
                return null
            }
            8 -> {
                val categoryItem = p1 as CategoryItem
                val newsListFragment = captured1 as NewsListFragment
                // Pending data and the last request are dropped, and the list and adapter are
                // emptied, before the new request. That way results from the previous category are
                // not shown under the new one.
                newsListFragment.pendingData = null
                newsListFragment.currentCategoryId = categoryItem.id
                // A static flag shared across fragments, true only for the "tiktok_sports"
                // category id.
                NewsListFragment.isSportsCategory = categoryItem.id == "tiktok_sports"
                newsListFragment.adapter.categoryId = categoryItem.id
                newsListFragment.updateCategory(categoryItem.id)
                newsListFragment.lastRequest = null
                newsListFragment.isRefreshing = true
                newsListFragment.newsListRV.stopScroll()
                newsListFragment.newsItems.clear()
                newsListFragment.adapter.reset()
                newsListFragment.adapter.setLoadingState(true)
                newsListFragment.prepareLoading(captured2 as Context)
                // The adapter is reattached and the list moved back to the top before requestNews
                // loads the new category.
                newsListFragment.newsListRV.adapter = newsListFragment.adapter
                newsListFragment.newsListRV.scrollToPosition(0)
                newsListFragment.requestNews(null, categoryItem.id, false)
                return Unit
            }
        }
        return null
    }
}
