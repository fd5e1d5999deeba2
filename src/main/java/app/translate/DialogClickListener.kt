/*
 * Handles clicks on the language dialog's exchange icon, tabs and buttons, choosing the action by
 * kind. Each action works on a working pair held in the view model: getSearchResult is the source
 * and getLoadingState is the target, and isInitialized marks which tab is being edited. Only
 * confirm copies the pair into getInputLanguage and getOutputLanguage.
 */
package app.translate

import android.view.View
import com.mi.ai.search.business.imageSearch.translate.TranslateResultActivity

// 0: swap languages, 1: from tab, 2: to tab, 3: confirm, else: cancel
public class DialogClickListener(val dialog: TranslateLanguageDialog, val kind: Int) : View.OnClickListener {
    public override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val vm = dialog.viewModel
                val context = dialog.getContext()
                val resId = context.getResources().getIdentifier(
                    "ai_search_translate_language_${vm.getSearchResult().value}", "string", context.getPackageName()
                )
                val langName = if (resId != 0) context.getResources().getString(resId) else "unknown"
                // The swap is skipped while the source shows the auto label, so that label never
                // moves to the target side.
                if (!langName.equals(dialog.activity.getString(R.string.ai_search_translate_lan_auto))) {
                    val fromValue = vm.getSearchResult().value
                    val toValue   = vm.getLoadingState().value
                    vm.getSearchResult().setValue(toValue)
                    vm.getLoadingState().setValue(fromValue!!)
                    // Flipping the mode keeps the edited language in focus. For example, when
                    // editing source English with target French, English moves to the target tab,
                    // which becomes the edited one.
                    vm.setInitialized(!vm.isInitialized())
                    dialog.setupViews()
                    dialog.rec.adapter?.notifyDataSetChanged()
                }
            }
            1 -> {
                dialog.highlightSelected(dialog.mfromLanguage, dialog.mtoLanguage)
                dialog.viewModel.setInitialized(true)
                dialog.setupViews()
            }
            2 -> {
                dialog.highlightSelected(dialog.mtoLanguage, dialog.mfromLanguage)
                dialog.viewModel.setInitialized(false)
                dialog.setupViews()
            }
            3 -> {
                // The pair is committed only here. Cancel leaves the confirmed pair untouched, and
                // show() later restores the working pair from it.
                dialog.viewModel.getInputLanguage().setValue(dialog.viewModel.getSearchResult().value)
                dialog.viewModel.getOutputLanguage().setValue(dialog.viewModel.getLoadingState().value)
                dialog.activity.requestTranslation()
                dialog.dismiss()
            }
            else -> dialog.dismiss()
        }
    }
}
