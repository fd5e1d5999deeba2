/*
 * Observes LiveData for the translation result screen, with kind choosing which value is expected
 * and how it is cast. Language changes turn a code into a localized label and a talkback
 * description. A source-language change also tints the exchange icon. Translation content closes
 * the loading dialog, then shows either a toast or new rows through activity.results and
 * resultAdapter. Content is applied only while the activity is RESUMED and the view model is not
 * cancelled.
 */
package app.translate

import android.graphics.Color
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import app.accessibility.KindAccessibilityDelegate
import app.config2.SystemUtil
import app.tasks.CompatToast
import com.mi.ai.search.business.imageSearch.model.TranslateContent
import com.mi.ai.search.business.imageSearch.translate.TranslateResultActivity

// kind 0 observes the source language, 1 the target language, any other the translation result
class TranslateResultObserver(private val activity: TranslateResultActivity, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val language = value as String
                // This is the same lookup as in the click listener: an unknown code gets the label
                // "unknown".
                val slId = activity.resources.getIdentifier("ai_search_translate_language_$language", "string", activity.packageName)
                val sourceLanguageLabel = if (slId != 0) activity.resources.getString(slId) else "unknown"
                activity.sourceLanguageLabel.text = sourceLanguageLabel
                // The comparison uses the localized lang_auto text. An auto source greys the
                // exchange icon. Any other source gets black in light mode and white otherwise.
                if (sourceLanguageLabel == activity.getString(R.string.lang_auto)) {
                    activity.exchange.setColorFilter(Color.parseColor("#BEBEBE"))
                } else {
                    val isLightMode = SystemUtil.isLightMode(activity)
                    if (isLightMode) {
                        activity.exchange.setColorFilter(Color.parseColor("#000000"))
                    } else {
                        activity.exchange.setColorFilter(Color.parseColor("#FFFFFF"))
                    }
                }
                // The description and a new delegate of kind 3 are set again on every change, not
                // only on the first one.
                activity.sourceLanguageLabel.contentDescription = activity.getString(R.string.translate_input_talkback, sourceLanguageLabel)
                activity.sourceLanguageLabel.accessibilityDelegate = KindAccessibilityDelegate(3)
            }
            1 -> {
                val language = value as String
                val tlId = activity.resources.getIdentifier("ai_search_translate_language_$language", "string", activity.packageName)
                val targetLanguageLabel = if (tlId != 0) activity.resources.getString(tlId) else "unknown"
                activity.targetLanguageLabel.text = targetLanguageLabel
                activity.targetLanguageLabel.contentDescription = activity.getString(R.string.translate_output_talkback, targetLanguageLabel)
                // This is the target-side counterpart of the source label, with delegate kind 4
                // and no icon tint.
                activity.targetLanguageLabel.accessibilityDelegate = KindAccessibilityDelegate(4)
            }
            else -> {
                // This cast is nullable, so null content reaches the status check and falls
                // through every branch.
                val content = value as TranslateContent?
                if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val viewModel = activity.viewModel
                    if (!viewModel.isCancelled) {
                        val status = content?.status
                        // Statuses 2 and 1 dismiss the loading dialog and show a toast. Status 3
                        // dismisses it and shows results; null content or any other status does nothing.
                        if (status != null && status == 2) {
                            activity.mLoadingDialog.dismiss()
                            CompatToast.makeText(activity, R.string.error_try_again, Toast.LENGTH_SHORT).show()
                        } else if (status != null && status == 1) {
                            activity.mLoadingDialog.dismiss()
                            CompatToast.makeText(activity, R.string.et_internet_is_weak_and_try, Toast.LENGTH_SHORT).show()
                        } else if (status != null && status == 3) {
                            val dialog = activity.mLoadingDialog
                            dialog.dismiss()
                            val list = content?.translationInfoList
                            // With status 3 but a null or empty list, the dialog closes and the
                            // previously shown results stay on screen.
                            if (!list.isNullOrEmpty()) {
                                // The list is replaced in place rather than reassigned, then
                                // notifyDataSetChanged redraws every row.
                                activity.results.clear()
                                activity.results.addAll(list)
                                activity.resultAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }
}
