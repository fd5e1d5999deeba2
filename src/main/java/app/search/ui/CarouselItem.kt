package app.search.ui

import android.view.View
import app.search.config2.SearchPrefs

/**
 * The AI answer guide's buttons: kind 0 turns the AI answer off and 1 keeps it on. Either choice
 * is stored as the manual switch, the guide is not shown again and the dialog closes.
 */
class CarouselItem(private val controller: UiController, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        SearchPrefs.putSwitch("switch_service_ai_answer", kind == 1)
        SearchPrefs.putSwitch("ai_answer_guide_dialog_need_show_5", false)
        controller.aiAnswerGuideDialog?.dismiss()
    }
}
