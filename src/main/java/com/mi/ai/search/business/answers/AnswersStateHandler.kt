/*
 * Turns each streamed answer result into view visibility for one chat item, choosing a branch by
 * the ordinal of the result's status. Ordinal 0 clears the item and starts the loading animation.
 * Ordinal 1 streams text, and 2 shows the full text with doneView and the footer. Ordinal 3 shows
 * stoppedLayout. Ordinals 4 and 5 show errorLayout with different messages. State shared with the
 * presenter is isAnimNeedStart, which lets the loading animation start only once per answer, and
 * viewModel.isAnswering, which is true in states 0 and 1 and false in 2 to 5. Any other ordinal
 * throws ElfException.
 */
package com.mi.ai.search.business.answers

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter
import device.DeviceVersionInfo
import errors.ElfException
import app.media.MultiServiceProvider
import app.ui.util.UiUtils

/**
 * Updates one dialogue item's views for each AlteFenResult it receives. Any other argument type
 * throws ClassCastException.
 */
class AnswersStateHandler(
    val typewriter: TimedGradientMarkdownTypewriter,
    val answerView: View,
    val doneView: View,
    val resultFrame: FrameLayout,
    val stoppedLayout: LinearLayout,
    val errorLayout: LinearLayout,
    val actionsView: View,
    val footerView: View,
    val relatedQuestionsList: RecyclerView,
    val additionalQuestionView: ViewGroup,
    val extraList: RecyclerView,
    val extraView: View,
    val presenter: AiAnswerAdapter,
    val itemView: View,
    val bean: AlteFenBean,
    val position: Int,
    val lottieContainer: ConstraintLayout,
    val fileList: RecyclerView,
    val loadingLottie: LottieAnimationView,
    val loadingText: TextView
) : Function1<Any?, Any?> {

    /**
     * The handler returns Unit for every handled status. The cast fails for any argument that is
     * not an AlteFenResult.
     */
    override fun invoke(p: Any?): Any? {
        val result = p as AlteFenResult
        UiUtils.logDebug("AiAnswerAdapter", "result: " + result)
        // The branch is chosen by ordinal, not by enum constant, so reordering the status enum
        // changes which branch runs.
        when (result.status.ordinal) {
            0 -> {
                // Clearing the revealed count and markdown makes the typewriter start empty for
                // the next answer.
                typewriter.revealedCount = 0
                typewriter.markdownText = ""
                answerView.setVisibility(View.GONE)
                doneView.setVisibility(View.GONE)
                resultFrame.setVisibility(View.GONE)
                stoppedLayout.setVisibility(View.GONE)
                errorLayout.setVisibility(View.GONE)
                typewriter.setVisibility(View.GONE)
                actionsView.setVisibility(View.GONE)
                footerView.setVisibility(View.GONE)
                relatedQuestionsList.setVisibility(View.GONE)
                additionalQuestionView.setVisibility(View.GONE)
                extraList.setVisibility(View.GONE)
                extraView.setVisibility(View.GONE)
                presenter.isLottieStarted = false
                val iAnswersLottieContainer = itemView.findViewById<ConstraintLayout>(R.id.i_answers_lottie_container)
                val lottieAnswersLoading = itemView.findViewById<LottieAnimationView>(R.id.lottie_answers_loading)
                val tvAnswersLoadingText = itemView.findViewById<TextView>(R.id.tv_answers_loading_text)
                // Ordinal 0 sets isAnimNeedStart to true and ordinal 1 resets it, so repeated 0
                // results between those points do not restart the loading animation.
                if (!presenter.isAnimNeedStart) {
                    iAnswersLottieContainer.setVisibility(View.VISIBLE)
                    presenter.isAnimNeedStart = true
                    val featureLevel = DeviceFeatureLevel.featureLevel
                    MultiServiceProvider.playAnimator(
                        presenter.context,
                        lottieAnswersLoading,
                        R.raw.lottie_answers_loading,
                        false,
                        0,
                        0
                    )
                    val animationKind = AnimationKind.TRANSLATION
                    MultiServiceProvider.animateView(tvAnswersLoadingText, AnimationConfig(0.0f, 1.0f), false, 0, 0)
                    lottieAnswersLoading.playAnimation()
                    lottieAnswersLoading.setVisibility(View.VISIBLE)
                    tvAnswersLoadingText.setVisibility(View.VISIBLE)
                }
                // postValue is used, so the LiveData update is delivered on the main thread even
                // when this handler runs elsewhere.
                presenter.viewModel.isAnswering.postValue(true)
                AiAnswerAdapter.showActionViews(itemView)
            }
            // Ordinal 1 streams text with typing. The typewriter handles text only when the
            // version is at least 4.6; otherwise presenter.imageLoader.a is given the text.
            1 -> {
                presenter.startLottieAnimation(itemView)
                answerView.setVisibility(View.VISIBLE)
                doneView.setVisibility(View.GONE)
                typewriter.setVisibility(View.VISIBLE)
                // A null result leaves the typewriter's current text untouched while the views
                // still switch to the streaming layout.
                val it = result.result
                if (it != null) {
                    if (DeviceVersionInfo.getMajorVersion() > 4 || (DeviceVersionInfo.getMajorVersion() == 4 && DeviceVersionInfo.getMinorVersion() >= 6)) {
                        typewriter.startTyping(it)
                    } else {
                        presenter.imageLoader.setMarkdown(typewriter, it)
                    }
                }
                footerView.setVisibility(View.GONE)
                actionsView.setVisibility(View.GONE)
                presenter.viewModel.isAnswering.postValue(true)
                relatedQuestionsList.setVisibility(View.GONE)
                additionalQuestionView.setVisibility(View.GONE)
                extraList.setVisibility(View.GONE)
                extraView.setVisibility(View.GONE)
                // The flag is reset here so the next ordinal-0 result plays the loading animation
                // again.
                presenter.isAnimNeedStart = false
            }
            2 -> {
                presenter.startLottieAnimation(itemView)
                presenter.viewModel.isAnswering.postValue(false)
                answerView.setVisibility(View.VISIBLE)
                doneView.setVisibility(View.VISIBLE)
                typewriter.setVisibility(View.VISIBLE)
                val it2 = result.result
                if (it2 != null) {
                    if (DeviceVersionInfo.getMajorVersion() > 4 || (DeviceVersionInfo.getMajorVersion() == 4 && DeviceVersionInfo.getMinorVersion() >= 6)) {
                        // States 2 and 3 call setTextInstant instead of startTyping, so the full
                        // answer appears at once rather than being typed out.
                        typewriter.setTextInstant(it2)
                    } else {
                        presenter.imageLoader.setMarkdown(typewriter, it2)
                    }
                }
                footerView.setVisibility(View.VISIBLE)
                actionsView.setVisibility(View.VISIBLE)
                // Related questions are shown only for a non-null, non-empty list; otherwise this
                // branch leaves their visibility unchanged.
                if (!(bean.relatedQuestions.value as List<*>?).isNullOrEmpty()) {
                    relatedQuestionsList.setVisibility(View.VISIBLE)
                }
                val additionalQuestion = bean.additionalQuestion.value as CharSequence?
                if (!additionalQuestion.isNullOrEmpty() && position == presenter.dataList.size - 1) {
                    additionalQuestionView.setVisibility(View.VISIBLE)
                }
                val ivLike = itemView.findViewById<View>(R.id.iv_like)
                val ivNotLike = itemView.findViewById<View>(R.id.iv_not_like)
                // The like and dislike icons take their selected state from the bean, so a rebound
                // item keeps the user's earlier choice.
                ivLike.isSelected = bean.like
                ivNotLike.isSelected = bean.notLike
            }
            3 -> {
                presenter.startLottieAnimation(itemView)
                presenter.viewModel.isAnswering.postValue(false)
                answerView.setVisibility(View.VISIBLE)
                doneView.setVisibility(View.GONE)
                resultFrame.setVisibility(View.VISIBLE)
                stoppedLayout.setVisibility(View.VISIBLE)
                errorLayout.setVisibility(View.GONE)
                relatedQuestionsList.setVisibility(View.GONE)
                additionalQuestionView.setVisibility(View.GONE)
                val it3 = result.result
                if (it3 != null) {
                    if (DeviceVersionInfo.getMajorVersion() > 4 || (DeviceVersionInfo.getMajorVersion() == 4 && DeviceVersionInfo.getMinorVersion() >= 6)) {
                        typewriter.setTextInstant(it3)
                    } else {
                        presenter.imageLoader.setMarkdown(typewriter, it3)
                    }
                }
                footerView.setVisibility(View.VISIBLE)
                // This checks the text the typewriter holds after the update. A result with no
                // text at all, or text that went only through the imageLoader path, can leave it
                // empty, in which case the answer and action views are hidden.
                if (typewriter.text.length > 0) {
                    typewriter.setVisibility(View.VISIBLE)
                    actionsView.setVisibility(View.VISIBLE)
                    AiAnswerAdapter.showActionViews(itemView)
                } else {
                    typewriter.setVisibility(View.GONE)
                    actionsView.setVisibility(View.GONE)
                    AiAnswerAdapter.hideActionViews(itemView)
                }
            }
            // States 4 and 5 differ in the message shown and the code passed to
            // reportRequestFailure (2 here, 1 in state 5). Only this state also hides
            // loadingLottie and loadingText.
            4 -> {
                presenter.startLottieAnimation(itemView)
                lottieContainer.setVisibility(View.GONE)
                presenter.viewModel.isAnswering.postValue(false)
                loadingLottie.setVisibility(View.GONE)
                loadingText.setVisibility(View.GONE)
                answerView.setVisibility(View.VISIBLE)
                doneView.setVisibility(View.GONE)
                resultFrame.setVisibility(View.VISIBLE)
                stoppedLayout.setVisibility(View.GONE)
                (errorLayout.findViewById<TextView>(R.id.summary_text)).setText(presenter.context.getString(R.string.msg_internal_error_text))
                errorLayout.setVisibility(View.VISIBLE)
                actionsView.setVisibility(View.GONE)
                footerView.setVisibility(View.VISIBLE)
                relatedQuestionsList.setVisibility(View.GONE)
                typewriter.setVisibility(View.GONE)
                presenter.bindFileList(fileList, bean)
                presenter.reportRequestFailure(2)
                AiAnswerAdapter.hideActionViews(itemView)
            }
            5 -> {
                presenter.startLottieAnimation(itemView)
                lottieContainer.setVisibility(View.GONE)
                presenter.viewModel.isAnswering.postValue(false)
                answerView.setVisibility(View.VISIBLE)
                doneView.setVisibility(View.GONE)
                resultFrame.setVisibility(View.VISIBLE)
                stoppedLayout.setVisibility(View.GONE)
                (errorLayout.findViewById<TextView>(R.id.summary_text)).setText(presenter.context.getString(R.string.msg_net_error_text))
                errorLayout.setVisibility(View.VISIBLE)
                actionsView.setVisibility(View.GONE)
                footerView.setVisibility(View.VISIBLE)
                relatedQuestionsList.setVisibility(View.GONE)
                typewriter.setVisibility(View.GONE)
                presenter.bindFileList(fileList, bean)
                presenter.reportRequestFailure(1)
                AiAnswerAdapter.hideActionViews(itemView)
            }
            else -> throw ElfException('\u0000', 20)
        }
        return Unit
    }
}
