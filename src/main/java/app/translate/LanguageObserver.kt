/*
 * Keeps the dialog's two tab labels in step with the view model. Kind 0 observes the source value
 * and fills fText; any other kind observes the target value and fills tText. Each code is shown by
 * its string resource, or as "unknown" when none exists, and the label gets a matching content
 * description and accessibility delegate.
 */
package app.translate

import android.graphics.Color
import androidx.lifecycle.Observer
import app.accessibility.KindAccessibilityDelegate
import app.config2.SystemUtil

public class LanguageObserver(val dialog: TranslateLanguageDialog, val kind: Int) : Observer<String> {
    public override fun onChanged(data: String) {
        when (kind) {
            0 -> {
                val context = dialog.getContext()
                val resId = context.getResources().getIdentifier(
                    "ai_search_translate_language_$data", "string", context.getPackageName()
                )
                val langName = if (resId != 0) context.getResources().getString(resId) else "unknown"
                dialog.fText.text = langName
                // A source showing the auto label greys the exchange icon, matching the exchange
                // click that does nothing in that case; otherwise the icon color follows the
                // theme.
                if (langName.equals(dialog.activity.getString(R.string.ai_search_translate_lan_auto))) {
                    dialog.exchange.setColorFilter(Color.parseColor("#BEBEBE"))
                } else {
                    val iconColor = if (SystemUtil.isLightMode(dialog.activity)) "#000000" else "#FFFFFF"
                    dialog.exchange.setColorFilter(Color.parseColor(iconColor))
                }
                dialog.fText.contentDescription =
                    dialog.getContext().getString(R.string.ai_search_translate_language_from_content, langName)
                dialog.fText.setAccessibilityDelegate(KindAccessibilityDelegate(1))
            }
            else -> {
                val context = dialog.getContext()
                val resId = context.getResources().getIdentifier(
                    "ai_search_translate_language_$data", "string", context.getPackageName()
                )
                val langName = if (resId != 0) context.getResources().getString(resId) else "unknown"
                dialog.tText.text = langName
                dialog.tText.contentDescription =
                    dialog.getContext().getString(R.string.ai_search_translate_language_to_content, langName)
                dialog.tText.setAccessibilityDelegate(KindAccessibilityDelegate(2))
            }
        }
    }
}
