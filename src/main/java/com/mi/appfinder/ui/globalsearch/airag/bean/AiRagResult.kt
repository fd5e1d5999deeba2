/*
 * Defines AiRagResult, a kept IFinderEntity carrying a Status, answer text, source containers, an
 * optional failure callback and untyped extra data.
 */
package com.mi.appfinder.ui.globalsearch.airag.bean

import model.AppFinderContainer
import app.dispatch5.PendingActions
import com.mi.appfinder.common.annotation.KeepAll
import com.mi.appfinder.common.bean.IFinderEntity

/**
 * RAG 结果封装
 */
@KeepAll
data class AiRagResult(
    val status: Status,
    val ragResult: String = "",
    val sources: List<AppFinderContainer> = arrayListOf(),
    val failCallBak: PendingActions? = null,
    val aiData: Any? = null
) : IFinderEntity {
    /**
     * Emptiness depends only on sources, so a result with answer text but no sources counts as
     * empty.
     */
    override fun isEmpty(): Boolean {
        return sources.isEmpty()
    }
}
