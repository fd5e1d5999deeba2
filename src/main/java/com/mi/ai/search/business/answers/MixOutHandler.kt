/*
 * Keeps the mixed media results in step with each AiAnswerSource update. The second status stores
 * the source's MixOutData in the shared mixOutRef and enriches it with webpage info and tracking
 * fields. It then hands the assembled list and the data to resultAdapter and logs one media-show
 * event per MixOutData. The third status hides the container, and the first does nothing.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import android.view.View
import androidx.collection.ArrayMap
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.MixOutData
import model.AnswerStatus
import kotlin.jvm.internal.Ref

internal class MixOutHandler(
    val mixOutRef: Ref.ObjectRef<MixOutData?>,
    val answersBean: AlteFenBean,
    val container: View,
    val viewModel: AiAnswerAdapter,
    val resultAdapter: MixOutAdapter
) : Function1<AiAnswerSource, Unit> {

    override fun invoke(source: AiAnswerSource) {
        val status = source.status
        val index = status.ordinal + 1
        when (index) {
            1 -> {
            }
            else -> {
                when (index) {
                    2 -> {
                        val mixOutData = source.mixOutData
                        // Stored before the emptiness check, so a source without mix-out data also
                        // sets the ref to null for anything else holding it.
                        mixOutRef.element = mixOutData
                        if (mixOutData != null && mixOutData.isNotEmpty()) {
                            val alteFenResult = answersBean.result.value
                            // The container is only made visible once the answer has reached STOP;
                            // otherwise its visibility is left as it was, not hidden.
                            if (alteFenResult?.status == AnswerStatus.STOP) {
                                container.setVisibility(View.VISIBLE)
                            }
                            val groundingInfo = source.groundingInfo
                            groundingInfo?.let {
                                mixOutRef.element?.updateImageInfo(it.webpageInfoList)
                            }
                            val mixOutData2 = mixOutRef.element
                            mixOutData2?.let {
                                val answersViewModel = viewModel.viewModel
                                it.updateExtendsTrack(answersViewModel.answerType, answersViewModel.outputChannel, answersViewModel.fromSource)
                            }
                            val mixOutData3 = mixOutRef.element
                            val assembleMixedList = mixOutData3?.assembleMixedList()
                            resultAdapter.submitList(assembleMixedList)
                            resultAdapter.mixOutData = mixOutData3
                            val answerList = viewModel.answerList
                            // answerList acts as a seen-set. An already listed MixOutData returns
                            // here, so result_media_show is tracked at most once per item, while
                            // the adapter above is still refreshed on every call.
                            if (answerList.contains(mixOutData3)) {
                                return
                            }
                            val params = ArrayMap<String, String>(0)
                            // The event carries the page's fromSource and the intent's string
                            // form, which is empty when there is no intent.
                            params.put("from", viewModel.viewModel.fromSource)
                            mixOutData3?.let {
                                val aiAnswerIntent = it.intent
                                val intentStr = aiAnswerIntent?.toString() ?: ""
                                params.put("ai_answer_intent", intentStr)
                            }
                            AnalyticsTracker.trackEvent("result_media_show", params)
                            answerList.add(mixOutData3)
                        } else {
                            container.setVisibility(View.GONE)
                        }
                    }
                    3 -> {
                        container.setVisibility(View.GONE)
                    }
                    else -> {
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
        }

    }
}
