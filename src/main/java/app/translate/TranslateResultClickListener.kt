/*
 * Handles clicks on the translation result screen, with the constructor's kind choosing the action
 * on each click. Language actions work on the activity's view model: the two language LiveData
 * values and its isInitialized flag. A swap goes through activity.requestTranslation(). Copying
 * reads activity.results, so it puts on the clipboard whatever list the observer last loaded.
 */
package app.translate

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import app.dispatch2.StringFormatter
import com.mi.ai.search.business.imageSearch.translate.TranslateResultActivity

// kind 0/1 open the language selector, 2 swaps languages, 3 copies the results, any other closes the screen
class TranslateResultClickListener(private val activity: TranslateResultActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The flag is set before show(), so it is already in place when the selector
                // opens: true for kind 0, false for kind 1.
                activity.viewModel.isInitialized = true
                activity.languageSelector?.show()
            }
            1 -> {
                activity.viewModel.isInitialized = false
                activity.languageSelector?.show()
            }
            2 -> {
                val viewModel = activity.viewModel
                val currentInput = viewModel.inputLanguage.value
                val currentOutput = viewModel.outputLanguage.value
                // When both languages are equal, nothing happens: there is no swap and no new
                // translation request.
                if (currentInput != currentOutput) {
                    // The resource name is built from the language code, so "en" looks up
                    // ai_search_translate_language_en. getIdentifier returns 0 when no such string
                    // exists, which yields "unknown".
                    val inputResId = activity.resources.getIdentifier("ai_search_translate_language_${viewModel.inputLanguage.value}", "string", activity.packageName)
                    val inputStr = if (inputResId != 0) activity.resources.getString(inputResId) else "unknown"
                    // An input whose label matches lang_auto is left in place, yet
                    // requestTranslation below still runs.
                    if (inputStr != activity.getString(R.string.lang_auto)) {
                        val tempInput = viewModel.inputLanguage.value
                        viewModel.inputLanguage.setValue(viewModel.outputLanguage.value)
                        // The !! throws if the input language value is null.
                        viewModel.outputLanguage.setValue(tempInput!!)
                    }
                    activity.requestTranslation()
                }
            }
            3 -> {
                var copiedText = ""
                val resultsSize = activity.results.size
                for (i in 0 until resultsSize) {
                    val item = activity.results[i]
                    // Each result adds its origin and then its translation, each passed through
                    // StringFormatter.append with "\n". With no results, the clip text stays
                    // empty.
                    var segment = StringFormatter.append(copiedText, item.origin, "\n")
                    segment = StringFormatter.append(segment, item.translation, "\n")
                    copiedText = segment
                }
                val clipData = ClipData.newPlainText("copyContent", copiedText)
                // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(clipData)
                Toast.makeText(activity, activity.getString(R.string.copy), Toast.LENGTH_SHORT).show()
            }
            else -> {
                activity.finish()
            }
        }
    }
}
