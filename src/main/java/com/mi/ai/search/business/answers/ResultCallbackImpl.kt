package com.mi.ai.search.business.answers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.IntentItemDao_Impl
import androidx.sqlite.SQLiteConnection
import model.AnswerStatus

/**
 * Two callbacks share this class, chosen by kind. Kind 0 expects SuggestionAdapter, AlteFenBean
 * and RecyclerView. Any other kind expects three Strings with a SQLiteConnection argument. A
 * mismatch throws ClassCastException.
 */
class ResultCallbackImpl(
    val first: Any,
    val second: Any,
    val third: Any,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(p: Any?): Any? {
        when (this.kind) {
            0 -> {
                val it = p as List<*>
                // An empty list leaves the adapter and visibility unchanged.
                if (it.isNotEmpty()) {
                    (this.first as SuggestionAdapter).submitList(it)
                    val it2 = (this.second as AlteFenBean).result.value?.status
                    // The suggestion list is revealed only when the bean's current answer has STOP
                    // status.
                    if (it2 == AnswerStatus.STOP) {
                        (this.third as RecyclerView).setVisibility(View.VISIBLE)
                    }
                }
                return Unit
            }
            else -> {
                val arg = this.third as String
                val it3 = p as SQLiteConnection
                // Returns the DAO result to the caller instead of Unit.
                return IntentItemDao_Impl.getGidGilTx(this.first as String, this.second as String, arg, it3)
            }
        }
    }
}
