/*
 * Drives a single search card that shows an AI summary built from retrieved sources, redrawing it
 * each time bindResult is called with a new status, chosen by the status ordinal. Ordinal 0 resets
 * the card and starts the loading animations, 1 grows the card and feeds summary text, 2 stops the
 * border effects and reports a show event, and 4 turns the title into a retry prompt. Summary text
 * reaches the screen through an unbounded channel that a main-thread coroutine, started in init,
 * drains into summaryText in send order. The animator fields and layoutParams are shared across
 * calls, so each branch cancels or reuses what an earlier status started.
 */
package app.finder.holder

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.base.InstallationIds
import app.config2.DensityUtil
import app.finder.adapter.SearchClickListener
import app.finder.adapter.SearchAdapter
import app.probe.TaskProbeB
import app.util7.AppUtils
import com.airbnb.lottie.LottieAnimationView
import result.ActionEntry
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.airag.bean.Status
import com.mi.appfinder.ui.globalsearch.airag.view.BlinkBorderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class AiRagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CardNode {
    /**
     * Reports one entry for CardNode, whatever the number of sources.
     */
    override fun getItemCount(): Int = 1

    /**
     * Unbounded, so send never suspends and every chunk queued while typing is kept; chunks are
     * appended in the order they were sent.
     */
    val channel = Channel<String>(Channel.UNLIMITED)
    /**
     * The Main dispatcher keeps the view updates on the UI thread, and SupervisorJob means a
     * failed child does not cancel its siblings.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    val iconLottie: LottieAnimationView = itemView.findViewById(R.id.rag_icon_view)
    val titleText: TextView = itemView.findViewById(R.id.rag_title_text)
    val iconImage: ImageView = itemView.findViewById(R.id.rag_icon_image)
    val summaryText: TextView = itemView.findViewById(R.id.rag_summary_text)
    val actionButton: ImageView = itemView.findViewById(R.id.rag_action_button)
    val dividerView: View = itemView.findViewById(R.id.rag_divider_line)
    val countText: TextView = itemView.findViewById(R.id.rag_source_count_text)
    val arrowImage: ImageView = itemView.findViewById(R.id.rag_arrow_image)
    val moreView: View = itemView.findViewById(R.id.rag_more_content_view)
    val sourceList: RecyclerView = itemView.findViewById(R.id.rag_source_list)
    val footerView: View = itemView.findViewById(R.id.rag_footer_layout)
    val closeImage: ImageView = itemView.findViewById(R.id.rag_close_image)
    val thumbImage: ImageView = itemView.findViewById(R.id.rag_thumbs_up_image)
    val feedbackImage: ImageView = itemView.findViewById(R.id.rag_feedback_image)

    val headerView: View = itemView.findViewById(R.id.rag_header_layout)

    var fadeAnimator: ValueAnimator? = null
    var expandAnimator: AnimatorSet? = null
    var collapseAnimator: AnimatorSet? = null
    var borderAnimatorSet: AnimatorSet? = null

    /**
     * Sizes are converted from dp once; the expand animation grows the height from iconSize (60
     * dp) toward maxWidth (200 dp).
     */
    val iconSize = DensityUtil.dpToPx(60f)
    val paddingSmall = DensityUtil.dpToPx(12f)
    val maxWidth = DensityUtil.dpToPx(200f)

    var ragStatus: Status? = null
    var aiRagResult: AiRagResult? = null
    val contentBuilder = StringBuilder()
    /**
     * Selects where status-1 text goes: true sends it to the channel for display, false only
     * accumulates it in contentBuilder.
     */
    var isTyping: Boolean = false

    var sourceAdapter: SearchAdapter? = null

    var isExpanded: Boolean = false

    val layoutParams: RecyclerView.LayoutParams

    init {
        // Loops for the life of the channel, suspending between chunks; it ends only if the
        // channel is closed or the scope is cancelled.
        coroutineScope.launch {
            for (text in channel) {
                summaryText.append(text)
            }
        }
        val lp = itemView.layoutParams
        // Captured once at construction, so the view must already carry RecyclerView layout params
        // or the cast throws; the expand animation later mutates and reassigns this same object.
        layoutParams = lp as RecyclerView.LayoutParams
    }

    val wrapContentSize = ViewGroup.LayoutParams.WRAP_CONTENT

    fun bindResult(aiRagResult: AiRagResult) {
        // Returns without any change when the view has no context.
        val context = itemView.context ?: return
        this.ragStatus = aiRagResult.status
        this.aiRagResult = aiRagResult

        // Branches on the ordinal, so the mapping depends on the declaration order of Status;
        // ordinals 3, 5, 6 and 7 leave the card as it is, and any other value throws.
        when (aiRagResult.status.ordinal) {
            0 -> {
                // Only a BlinkBorderView gets the pulsing border: alpha goes 255 to 100 to 255
                // every 800 ms, colour cycles through gradientColors every 1200 ms, and stroke
                // width goes half to full to half every 2000 ms, all repeating until status 2 or 4
                // cancels the view's animatorSet.
                if (itemView is BlinkBorderView) {
                    (itemView as BlinkBorderView).apply {
                        val alphaAnimator = ValueAnimator.ofInt(255, 100, 255).apply {
                            duration = 800
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = AccelerateDecelerateInterpolator()
                            addUpdateListener { animator ->
                                borderPaint.alpha = animator.animatedValue as Int
                                invalidate()
                            }
                        }

                        val colorAnimator =
                            ObjectAnimator.ofArgb(borderPaint, "color", *gradientColors).apply {
                                duration = 1200
                                repeatCount = ValueAnimator.INFINITE
                            }

                        val strokeAnimator = ValueAnimator.ofFloat(
                            strokeWidth * 0.5f, strokeWidth, strokeWidth * 0.5f
                        ).apply {
                            duration = 2000
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.RESTART
                            interpolator = AccelerateDecelerateInterpolator()
                            addUpdateListener { animator ->
                                borderPaint.strokeWidth = animator.animatedValue as Float
                                invalidate()
                            }
                        }
                        animatorSet.apply {
                            playTogether(alphaAnimator, colorAnimator, strokeAnimator)
                            start()
                        }
                    }
                }
                val iconView = iconLottie
                // The previous pop-in is cancelled before a new 300 ms fade and scale from zero of
                // the Lottie icon is stored in the same field.
                borderAnimatorSet?.cancel()
                val alpha = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f)
                val scaleX = ObjectAnimator.ofFloat(iconView, "scaleX", 0f, 1f)
                val scaleY = ObjectAnimator.ofFloat(iconView, "scaleY", 0f, 1f)
                borderAnimatorSet = AnimatorSet().apply {
                    playTogether(alpha, scaleX, scaleY)
                    duration = 300
                    start()
                }

                // Any running expand is cancelled, and the Runnable is queued on the view's
                // message queue rather than run during this bind.
                expandAnimator?.cancel()
                itemView.post(ActionClickListener2(this@AiRagViewHolder, 1))
                iconImage.setImageResource(R.drawable.ic_card_rag_close)
                iconImage.visibility = View.GONE
                // The summary is cleared and the detail views hidden, so text from an earlier
                // result does not survive a rebind to loading.
                summaryText.text = ""
                summaryText.visibility = View.GONE
                dividerView.visibility = View.GONE
                footerView.visibility = View.GONE
                headerView.visibility = View.GONE
                actionButton.visibility = View.GONE

                val sources = aiRagResult.sources
                // Null sources and null element lists are skipped. Only ActionEntry entries
                // with non-blank text2 count, so 3 elements with one blank text2 show a count of
                // 2.
                val elements = sources.filterNotNull().flatMap { it.mElements ?: emptyList() }
                val validSources = elements.filterIsInstance<ActionEntry>()
                    .filter { !it.text2.isNullOrBlank() }
                // The plural form and the formatted number both use the valid count.
                countText.text = context.resources.getQuantityString(
                    R.plurals.rag_source_title_count,
                    validSources.size,
                    validSources.size
                )

                // With more than one source only the first is listed and the arrow shows; tapping
                // moreView submits the full list, so 3 valid sources list 1 and a tap lists all 3.
                // With 0 or 1 the list is already complete, so the arrow hides and the old click
                // listener is cleared.
                if (validSources.size > 1) {
                    sourceAdapter?.submitList(validSources.take(1))
                    arrowImage.visibility = View.VISIBLE
                    moreView.setOnClickListener {
                        sourceAdapter?.submitList(validSources)
                    }
                } else {
                    sourceAdapter?.submitList(validSources)
                    arrowImage.visibility = View.GONE
                    moreView.setOnClickListener(null)
                }

                // The animation file follows the current light or dark mode.
                if (AppUtils.isLightMode) {
                    iconLottie.setAnimation("rag/aisumary_normal.json")
                } else {
                    iconLottie.setAnimation("rag/aisumary_dark.json")
                }
                iconLottie.playAnimation()
                return
            }

            1 -> {
                fadeAnimator?.cancel()
                // The grow-and-fade runs only while collapseAnimator is unset; once it is stored,
                // later status-1 binds, such as further text chunks, only add text.
                if (collapseAnimator == null) {
                    val onExpandEnd: () -> Unit = {
                        layoutParams.height = wrapContentSize
                        itemView.layoutParams = layoutParams
                    }
                    collapseAnimator?.cancel()
                    val sizeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 300
                        // Height goes from iconSize toward maxWidth, e.g. at factor 0.5 it is 60 +
                        // 140 × 0.5 = 130 dp in pixels; on the last update (factor 1) it switches
                        // to wrap content, so the card fits its text instead of stopping at 200
                        // dp.
                        addUpdateListener { animation ->
                            val factor = animation.animatedValue as Float
                            if (factor >= 1f) {
                                onExpandEnd()
                            } else {
                                layoutParams.height = (iconSize + (maxWidth - iconSize) * factor).toInt()
                                itemView.layoutParams = layoutParams
                            }
                        }
                    }

                    // The summary fades in over 200 ms after a 300 ms delay, that is, once the
                    // height animation has finished.
                    val alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 200
                        startDelay = 300
                        addUpdateListener { animation ->
                            summaryText.alpha = (animation.animatedValue as Float)
                            summaryText.visibility = View.VISIBLE
                        }
                    }
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(sizeAnimator, alphaAnimator)
                    animatorSet.start()
                    collapseAnimator = animatorSet
                }
                // While typing, each chunk is sent from a new coroutine; with the unbounded
                // channel the send does not suspend, and the drain loop started in init appends
                // it.
                if (isTyping) {
                    val text = aiRagResult.ragResult
                    coroutineScope.launch {
                        channel.send(text)
                    }
                } else {
                    // Otherwise the text only builds up in contentBuilder and is not shown here.
                    contentBuilder.append(aiRagResult.ragResult)
                }

                titleText.text = context.resources.getString(R.string.rag_title_result)
                // The action button's listener and icon are replaced on each status-1 bind.
                actionButton.setOnClickListener(LoadTask(this, 3))
                actionButton.setImageResource(R.drawable.ic_card_rag_minimize)
                summaryText.visibility = View.VISIBLE
                dividerView.visibility = View.VISIBLE
                footerView.visibility = View.VISIBLE
                headerView.visibility = View.VISIBLE

            }

            2 -> {
                // Status 2 stops the pulsing border and restores the full stroke width and path,
                // so the border stays static.
                if (itemView is BlinkBorderView) {
                    (itemView as BlinkBorderView).apply {
                        animatorSet.cancel()
                        borderPaint.strokeWidth = strokeWidth
                        updateBorderPath()
                        invalidate()
                    }
                }
                iconImage.visibility = View.GONE
                iconLottie.cancelAnimation()
                // Each status-2 bind reports a local_rag_show event with method 1 and the current
                // search session id.
                TaskProbeB("local_rag_show").apply {
                    putParam("method", "1")
                    putParam("search_session_id", InstallationIds.getSearchSessionId(false))
                }.updateOnMainThread()
            }

            3, 5, 6, 7 -> {
            }

            4 -> {
                // Status 4 stops the border the same way as status 2, then offers a retry: the
                // reload icon gets a SearchClickListener bound to this result.
                fadeAnimator?.cancel()
                if (itemView is BlinkBorderView) {
                    (itemView as BlinkBorderView).apply {
                        animatorSet.cancel()
                        borderPaint.strokeWidth = strokeWidth
                        updateBorderPath()
                        invalidate()
                    }
                }
                titleText.text = context.resources.getString(R.string.rag_title_retry)
                iconImage.visibility = View.VISIBLE
                iconImage.setImageResource(R.drawable.ic_card_rag_reload)
                iconImage.setOnClickListener(SearchClickListener(this, context, aiRagResult, 11))
            }

            else -> throw NoWhenBranchMatchedException()
        }

    }

}
