package app.recall

/**
 * The local recall strategies that the search algorithm copies from the prefs when it is built,
 * and the similarity threshold of each threshold level (levels without one use 0.8).
 */
object RecallStrategyConfig {
    @JvmField var correctionAndOrderStrategy = 1
    @JvmField var abbreviationStrategy = 1
    @JvmField var categoriesApplications = 1
    @JvmField var associationApplication = 1
    @JvmField var countryLanguageStrategy = 0
    @JvmField var widgetEnabled = false
    @JvmField var similarityThreshold = 0.8
    @JvmField val thresholdMap = HashMap<Int, Double>()
}
