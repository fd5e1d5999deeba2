/*
 * Reacts to each AiAnswerSource update by driving the answer page's source tabs, inline citations
 * and search-suggestion chips. The status ordinal picks the step: the first status resets tagList,
 * the second rebuilds everything from the source and the current answer in answersBean, and the
 * third hides the source tabs. tagList is shared state that the first status must clear before the
 * second fills it.
 */
package com.mi.ai.search.business.answers

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter
import model.AnswerStatus
import app.ui.util.UiUtils
import app.util5.CommonUtils

class AnswerSourceHandler(
    val tagList: ArrayList<String>,
    val answersBean: AlteFenBean,
    val sourcesView: RecyclerView,
    val listModel: AnswerNavigatorDialog,
    val viewModel: AiAnswerAdapter,
    val typewriter: TimedGradientMarkdownTypewriter,
    val suggestionsContainer: View
) : Function1<AiAnswerSource, Unit> {

    override fun invoke(source: AiAnswerSource) {
        val status = source.status
        // Shifting the ordinal by one makes the first declared status 1, the second 2 and the
        // third 3; any further status reaches the inner else and throws.
        val index = status.ordinal + 1
        when (index) {
            1 -> {
                // Only clears the tags; the sources view and suggestion container keep their
                // current visibility until a later status updates them.
                tagList.clear()
            }
            else -> {
                when (index) {
                    2 -> {
                        val groundingInfo = source.groundingInfo
                        val size = groundingInfo?.webpageInfoList?.size ?: 0
                        if (size > 0) {
                            // Tags are appended in a fixed order (Source, Videos, Images), each
                            // only when its list has at least one entry; a null list counts as
                            // zero.
                            tagList.add("Source")
                        }
                        val mixOutData = source.mixOutData
                        val size2 = mixOutData?.videoInfoList?.size ?: 0
                        if (size2 > 0) {
                            tagList.add("Videos")
                        }
                        val mixOutData2 = source.mixOutData
                        val size3 = mixOutData2?.imageInfoList?.size ?: 0
                        if (size3 > 0) {
                            tagList.add("Images")
                        }
                        // The tabs are shown only when at least one tag exists and the current
                        // answer has status STOP; any other status, or no value yet, keeps them
                        // hidden.
                        if (tagList.size != 0) {
                            val alteFenResult = answersBean.result.value
                            if (alteFenResult?.status == AnswerStatus.STOP) {
                                sourcesView.setVisibility(View.VISIBLE)
                                listModel.submitList(tagList)
                            } else {
                                sourcesView.setVisibility(View.GONE)
                            }
                        } else {
                            sourcesView.setVisibility(View.GONE)
                        }
                        val groundingInfo2 = source.groundingInfo
                        val alteFenResult2 = answersBean.result.value
                        // A missing result reads as an empty string, which skips the citation
                        // splicing below and leaves the typewriter's markdown untouched.
                        val alteFenResult3 = alteFenResult2?.result ?: ""
                        try {
                            if (!TextUtils.isEmpty(alteFenResult3)) {
                                val size4 = groundingInfo2?.supportList?.size ?: 0
                                if (size4 > 0) {
                                    // Citation tags are spliced into the UTF-8 bytes at each segment end;
                                    // offset counts the bytes already inserted before that point.
                                    var textBytes = alteFenResult3.toByteArray(Charsets.UTF_8)
                                    var offset = 0
                                    if (groundingInfo2 != null) {
                                        val supportList = groundingInfo2.supportList
                                        if (supportList != null) {
                                            for (groundingSupport in supportList) {
                                                for (index2 in groundingSupport.groundingChunkIndices) {
                                                    val groundingChunkIndex = index2.toInt()
                                                    val groundingSegment = groundingSupport.segment
                                                    // endIndex is a byte offset into the original
                                                    // answer; adding offset shifts it past the tags
                                                    // already spliced in. Example: tags of 40 and 42
                                                    // bytes for chunks 0 and 1 of a segment ending at
                                                    // byte 4 land at 4 and 44, and a later segment
                                                    // ending at byte 9 lands at 91. The shift matches
                                                    // the original byte only if supports arrive with
                                                    // non-decreasing endIndex.
                                                    val insertPosition = offset + groundingSegment.endIndex
                                                    val url = groundingInfo2.webpageInfoList!![groundingChunkIndex].url
                                                    val title = groundingInfo2.webpageInfoList!![groundingChunkIndex].title
                                                    // Citation numbers are one-based, so chunk 0 is
                                                    // shown as 1 in both the position attribute and the
                                                    // tag text.
                                                    val index3 = groundingChunkIndex + 1
                                                    // htmlEncode escapes quotes and angle brackets in
                                                    // the url and title so they cannot end the attribute
                                                    // or open a new tag.
                                                    val denotationsStr = "<circle url=\"${TextUtils.htmlEncode(url ?: "")}\" title=\"${TextUtils.htmlEncode(title ?: "")}\" position=\"$index3\">$index3</circle>"

                                                    val insertBytes = denotationsStr.toByteArray(Charsets.UTF_8)
                                                    // An out-of-range position throws, as do a null
                                                    // webpage list or a chunk index past its end; the
                                                    // catch below then abandons the whole splice, so no
                                                    // partial markdown is set and the suggestions step
                                                    // still runs.
                                                    if (insertPosition < 0 || insertPosition > textBytes.size) {
                                                        throw IllegalArgumentException("Invalid insert position")
                                                    }
                                                    val newBytes = ByteArray(textBytes.size + insertBytes.size)
                                                    System.arraycopy(textBytes, 0, newBytes, 0, insertPosition)
                                                    System.arraycopy(insertBytes, 0, newBytes, insertPosition, insertBytes.size)
                                                    System.arraycopy(textBytes, insertPosition, newBytes, insertPosition + insertBytes.size, textBytes.size - insertPosition)
                                                    textBytes = newBytes
                                                    offset += insertBytes.size
                                                }
                                            }
                                        }
                                    }
                                    viewModel.imageLoader.setMarkdown(typewriter, String(textBytes, Charsets.UTF_8))
                                }
                            }
                        } catch (th: Throwable) {
                            Result.failure<Unit>(th)
                        }
                        val groundingInfo3 = source.groundingInfo
                        val linearLayout = suggestionsContainer.findViewById<LinearLayout>(2131427957)
                        val searchSuggestionList = groundingInfo3?.searchSuggestionList
                        if (searchSuggestionList != null && !searchSuggestionList.isEmpty()) {
                            suggestionsContainer.setVisibility(View.VISIBLE)
                            // Clearing first means repeated updates replace the chips rather than
                            // appending a second set.
                            linearLayout.removeAllViews()
                            if (groundingInfo3 != null) {
                                val searchSuggestionList2 = groundingInfo3.searchSuggestionList
                                if (searchSuggestionList2 != null) {
                                    val iterator = searchSuggestionList2.iterator()
                                    while (iterator.hasNext()) {
                                        val next = iterator.next()
                                        val context = viewModel.context
                                        // Each suggestion becomes a wrap-content chip with 14 dp
                                        // horizontal and 7 dp vertical padding, 15 sp text and an
                                        // 8 dp start margin. Clicks go to AnswerLinkClickListener
                                        // with mode 0 and the suggestion itself.
                                        val textView = TextView(context)
                                        textView.setText(next.text)
                                        textView.setTextColor(context.getColor(2131100177))
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
                                        textView.setPadding(UiUtils.dpToPx(14), UiUtils.dpToPx(7), UiUtils.dpToPx(14), UiUtils.dpToPx(7))
                                        textView.setBackgroundResource(2131231648)
                                        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                        layoutParams.setMarginStart(UiUtils.dpToPx(8))
                                        textView.setLayoutParams(layoutParams)
                                        textView.setOnClickListener(AnswerLinkClickListener(0, viewModel, next))
                                        linearLayout.addView(textView)
                                    }
                                }
                            }
                        } else {
                            suggestionsContainer.setVisibility(View.GONE)
                        }
                    }
                    3 -> {
                        // The third status hides only the source tabs; citations and suggestion
                        // chips are left as they are.
                        sourcesView.setVisibility(View.GONE)
                    }
                    else -> {
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
        }

    }
}
