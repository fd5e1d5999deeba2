package com.mi.appfinder.ui.globalsearch.aipredict

/** The AI engine's predicted apps for the suggestion list (package names; null before any prediction). */
object CarouselEngine {
    @JvmStatic
    fun getPredictedApps(): List<*>? = StackAiEnginService.INSTANCE.getTopStackWidgetPredict()
}
