package tag

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import com.mi.ai.search.business.answers.AnswersBottomSheet
import org.xml.sax.XMLReader

/**
 * Renders an answer's <circle> citation (the number of the webpage it cites) as a small raised
 * number; tapping it opens the sources sheet.
 */
class CircleTagHandler : Html.TagHandler {
    var context: Context? = null
    var imageCache: AnswersBottomSheet? = null
    private var start = 0

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (opening) {
            start = output.length
            return
        }
        val end = output.length
        if (end <= start) {
            return
        }
        output.setSpan(SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        output.setSpan(RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        output.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                imageCache?.show()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#3482FF")
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
