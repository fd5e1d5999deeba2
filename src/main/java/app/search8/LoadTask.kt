package app.search8

import app.search.ui.UiController
import logging.Logger

/**
 * The search screen's callback for the AI search setup that releaseResources starts: it logs the
 * outcome.
 */
class LoadTask(private val controller: UiController) : SearchCallback {
    override fun invoke(success: Boolean, message: String?) {
        Logger.i("SearchLaunchHandler", "AI search init for ${controller.javaClass.simpleName}: $success, $message")
    }
}
