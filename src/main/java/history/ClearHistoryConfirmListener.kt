/*
 * Runs when the user confirms clearing history. It tracks a clean-all event only when every listed
 * item was selected. It then deletes the chosen sessions with one DELETE statement built from
 * placeholders, reloads the list and leaves edit mode.
 */
package history

import android.content.DialogInterface
import app.dispatch2.AppUtils
import app.dispatch2.StringFormatter
import app.image.ImageUtils
import app.imagesearch.DispatchLambda
import app.search.util.AppSearchUtils
import analytics.AnalyticsTracker
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.database.AlteFenDialogueDB_Impl

class ClearHistoryConfirmListener(
    val expectedCount: Int,
    val panel: HistoryPanel,
    val selectedBeans: ArrayList<AlteFenBean>
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

        // expectedCount is the number of selected items, so it matches the list size only when
        // every row was chosen (for example, 5 of 5), and only a full clear is tracked.
        if (panel.adapter?.dataList?.size == expectedCount) {
            val y = panel.viewModel.outputChannel
            val map = HashMap<String, String?>()
            map["output_channel"] = y
            AnalyticsTracker.track("ai_answer_history_clean_all", map)
        }

        // Delete the selected sessions from the DB
        val sessionIds = selectedBeans.mapNotNull { it.sessionId }
        val dialogueDb = ImageUtils.dialogueDb
        dialogueDb?.dialogueDao()?.let { dao ->
            val sql = StringFormatter.builderOf("DELETE FROM ai_answers where sessionId IN (")
            // One placeholder is added per session id, and the ids go to the transaction with the
            // SQL rather than being written into it. Beans with a null sessionId were already
            // dropped.
            AppSearchUtils.appendPlaceholders(sessionIds.size, sql)
            sql.append(")")

            // If the database or its DAO is null, nothing is deleted, but the list below is still
            // reloaded.
            AppUtils.executeTransaction(dao.database as AlteFenDialogueDB_Impl, false, true, DispatchLambda(6, sql.toString(), sessionIds))
        }

        // Refresh UI
        panel.updateHistoryList(ImageUtils.loadAllAnswers(), -1, -1)
        // The -1 arguments make updateHistoryList skip scrolling after the reload.
        di.dismiss()
        // exitEditMode clears the selection flags and hides the delete and more bars once the list
        // is refreshed.
        panel.exitEditMode()
    }
}
