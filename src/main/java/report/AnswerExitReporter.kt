package report

import analytics.AnalyticsTracker

/**
 * Reports that the user left an AI answer, and whether it was still being generated ("1").
 */
object AnswerExitReporter {
    @JvmStatic
    fun reportExit(outputChannel: String, fromSource: String, generating: String) {
        val params = HashMap<String, String>()
        params["output_channel"] = outputChannel
        params["from"] = fromSource
        params["is_generating"] = generating
        AnalyticsTracker.trackEvent("ai_answer_exit", params)
    }
}
