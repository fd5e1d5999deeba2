package com.mi.ai.search.business.answers

import android.content.Context
import android.widget.TextView
import analytics.AnalyticsTracker
import config.AnswerConfig
import listadapter.AdapterViewHolder
import listadapter.BaseFinderAdapter
import listadapter.ItemBinder
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import tracking.TrackParams

/**
 * Mode 1 picks one layout and every other mode picks the other. Click handling tells mode 0 apart
 * from all the rest.
 */
class SuggestionAdapter(
    context: Context,
    private val viewModel: AlteFenViewModel,
    private val mode: Int
) : BaseFinderAdapter(
    context,
    if (mode == 1) 2131624192 else 2131624207
), ItemBinder {
    override fun onSuggestionClick(adapter: BaseFinderAdapter?, position: Int) {
        when (mode) {
            // Mode 0 sends the suggestion with source 4 and reports "ai_output_suggestion" with
            // the channel and origin. Every other mode uses source 2 and "ai_input_suggestion".
            0 -> {
                viewModel.generateAnswersOrDefault(
                    adapter?.getItem(position).toString(),
                    4
                )

                val geminiConfig: AiAnswerConfig? = ServiceRegistry.getService()
                val params = TrackParams<String, String>(0)
                params["action"] = "2"
                params["output_channel"] = viewModel.outputChannel
                params["from"] = viewModel.fromSource
                params["gemini_config"] = (geminiConfig as AnswerConfig?)?.config?.geminiId.toString()
                AnalyticsTracker.track("ai_output_suggestion", params)
            }
            else -> {
                viewModel.generateAnswersOrDefault(
                    instruction = adapter?.getItem(position).toString(),
                    source = 2
                )
                val params = TrackParams<String, String>(0)
                params["action"] = "2"
                params["type"] = "1"
                val geminiConfig: AiAnswerConfig? = ServiceRegistry.getService()
                // Falls back to "0" when there is no config or no id.
                params["gemini_config"] = (geminiConfig as AnswerConfig?)?.config?.geminiId?.toString() ?: "0"
                AnalyticsTracker.track("ai_input_suggestion", params)
            }
        }
    }

    override fun bindItem(holder: AdapterViewHolder?, item: Any?) {
        val text = item as String?
        holder?.itemView?.apply {
            findViewById<TextView>(R.id.text)?.text = text
            // Each bind routes clicks back to this adapter's onSuggestionClick.
            itemClickListener = this@SuggestionAdapter
        }
    }
}
