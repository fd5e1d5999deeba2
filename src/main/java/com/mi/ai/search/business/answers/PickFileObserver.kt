/*
 * Serves two observers chosen by kind. Kind 0 reacts to a picked-file result by updating
 * AlteFenInputController's attachment strip, page state, hint and suggestion set. Any other kind
 * forwards a clicked position and the current MixOutData to AiAnswerAdapter.reportAnswerClick.
 * owner and payload are cast to the types each kind expects, so they must be passed to match.
 */
package com.mi.ai.search.business.answers

import app.finder.base.BaseFinderAdapter
import android.view.View
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.PickFileBean
import model.FileType
import kotlin.jvm.internal.Ref

class PickFileObserver(val kind: Int, val owner: Any, val payload: Any) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val pickFileBean = value as PickFileBean?
                val attachmentAdapter = payload as BaseFinderAdapter<Any?>
                val p = owner as AlteFenInputController
                if (pickFileBean != null && pickFileBean.fileList.size > 0) {
                    p.attachmentList.setVisibility(View.VISIBLE)
                    p.viewModel.loadingLiveData.setValue(false)
                    val num = p.viewModel.pageState.value
                    // State 2 is set unless the page is already in state 3, which is left
                    // unchanged; a null state also gets 2.
                    if (num == null || num != 3) {
                        p.viewModel.setState(2)
                    }
                    p.hideSuggestHint()
                    val string = p.activity.getString(2131951712)
                    p.inputBox.setHint(string)

                    // Only image picks of fewer than 10 files get homeSuggestions, and they are
                    // submitted as a fresh copy. Twelve images fall through to the final branch
                    // and get modeSuggestions.
                    if (pickFileBean.fileList.size < 10 && pickFileBean.fileType === FileType.IMAGE) {
                        val arrayList2 = ArrayList(pickFileBean.fileList)
                        attachmentAdapter.submitList(arrayList2)
                        p.showSuggestions(p.homeSuggestions)
                    } else if (pickFileBean.fileType === FileType.VIDEO) {
                        attachmentAdapter.submitList(pickFileBean.fileList)
                        p.showSuggestions(p.focusSuggestions)
                    } else if (pickFileBean.fileType === FileType.AUDIO) {
                        attachmentAdapter.submitList(pickFileBean.fileList)
                        p.showSuggestions(p.typingSuggestions)
                    } else {
                        attachmentAdapter.submitList(pickFileBean.fileList)
                        p.showSuggestions(p.modeSuggestions)
                    }

                    p.updateInputFocus(true)
                    p.syncPageState(true)
                    p.viewModel.questionCountLiveData.setValue(2)
                } else {
                    // A null bean or an empty file list hides and clears the strip, drops focus
                    // and sets the question count to 3.
                    p.attachmentList.setVisibility(View.GONE)
                    attachmentAdapter.submitList(null)
                    p.updateInputFocus(false)
                    p.viewModel.questionCountLiveData.setValue(3)
                }
            }
            else -> {
                val intValue = value as Int
                val ref = payload as Ref.ObjectRef<MixOutData?>
                val answerAdapter = owner as AiAnswerAdapter
                // ref.element may be null when no mix-out data has been stored in it.
                answerAdapter.reportAnswerClick(intValue, ref.element)
            }
        }

    }
}
