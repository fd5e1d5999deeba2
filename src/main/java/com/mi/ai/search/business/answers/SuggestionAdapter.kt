/*
 * Shows suggestion strings. A tap asks the view model to generate an answer for the tapped text
 * and logs the tap. mode picks the row layout (1 against the rest) and the click branch (0 against
 * the rest): mode 0 uses the output branch, while mode 1 and any other mode use the input branch.
 */
package com.mi.ai.search.business.answers

import android.content.Context
import android.widget.TextView
import analytics.AnalyticsTracker
import config.AnswerConfig
import app.finder.base.ItemViewHolder
import app.finder.base.BaseFinderAdapter
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import analytics.TrackParams

class SuggestionAdapter(
    context: Context,
    private val viewModel: AlteFenViewModel,
    private val mode: Int
) : BaseFinderAdapter<Any?>(
    if (mode == 1) 2131624192 else 2131624207,
    context,
    null
) {
    fun onSuggestionClick(adapter: BaseFinderAdapter<Any?>?, position: Int) {
        when (mode) {
            0 -> {
                // The tapped item's toString becomes the question, so a null item is sent as
                // "null". This branch passes 4 to generateAnswers; the other passes 2.
                viewModel.generateAnswers(4, question = adapter?.getItem(position).toString())

                val geminiConfig: AiAnswerConfig? = ServiceRegistry.getService() as AiAnswerConfig?
                val params = TrackParams(0)
                params["action"] = "2"
                params["output_channel"] = viewModel.outputChannel
                params["from"] = viewModel.fromSource
                // Falls back to "0" when no config or id is available, as in the input branch.
                params["gemini_config"] = (geminiConfig as AnswerConfig?)?.config?.geminiId?.toString() ?: "0"
                AnalyticsTracker.track("ai_output_suggestion", params)
            }
            else -> {
                viewModel.generateAnswers(2, question = adapter?.getItem(position).toString())
                val params = TrackParams(0)
                params["action"] = "2"
                params["type"] = "1"
                val geminiConfig: AiAnswerConfig? = ServiceRegistry.getService() as AiAnswerConfig?
                params["gemini_config"] = (geminiConfig as AnswerConfig?)?.config?.geminiId?.toString() ?: "0"
                AnalyticsTracker.track("ai_input_suggestion", params)
            }
        }
    }

    override fun bindItem(holder: ItemViewHolder?, item: Any?) {
        val text = item as String?
        holder?.itemView?.apply {
            findViewById<TextView>(R.id.text)?.text = text
            // The position is read when the click happens, not at bind time, so it reflects any
            // moves since the row was bound.
            setOnClickListener { onSuggestionClick(this@SuggestionAdapter, holder.bindingAdapterPosition) }
        }
    }
}
