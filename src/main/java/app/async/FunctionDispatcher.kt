/*
 * Adapts two unrelated callbacks to one single-argument function. The kind value picks the
 * behaviour, and the four untyped slots are cast to what that behaviour needs. With kind 0, the
 * argument is an input stream, and the loader's result is returned. Every other kind reads the
 * argument as a checked chip id and returns Unit.
 */
package app.async

import app.fenvevik.DispatchingFunction
import app.ad.BottomSheetDialog
import android.view.View
import com.mi.appfinder.ui.globalsearch.zeroPage.game.FlowChipGroup
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import java.io.InputStream
import java.util.ArrayList

class FunctionDispatcher(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val loseProtocols = fourth as LongArray
                val stream = p1 as InputStream
                (first as RawSQLiteManager).loadBundleStream(
                    second as ArrayList<String>,
                    third as Array<String>,
                    loseProtocols,
                    stream
                )
            }

            else -> {
                val checkedId: Int = p1 as Int
                // An id of -1 means no chip is checked, so nothing is dispatched and the dialog
                // stays open.
                if (checkedId != -1) {
                    val flowChipGroup = first as FlowChipGroup
                    val view2 = flowChipGroup.findViewById<View>(checkedId)
                    val childCount = flowChipGroup.getChildCount()
                    for (i in 0 until childCount) {
                        // The child's position in the chip group is used as the index into the tab
                        // view's categories, so chip order must match category order. For example,
                        // if the third child is checked, categories[2] is passed on, then the
                        // dialog is dismissed and the loop stops.
                        if (flowChipGroup.getChildAt(i) == view2) {
                            val category = (third as SubChannelTabView).categories[i]
                            (second as DispatchingFunction).invoke(category)
                            (fourth as BottomSheetDialog).dismiss()
                            break
                        }
                    }
                }
                Unit
            }
        }
    }

}
