package app.featureconfig

class FeatureSettings {
    var timeoutSeconds: Int = 0
    var retryLimit: Int = 0
    var pageSize: Int = 0
    var maxEntries: Int = 0
    var batchSize: Int = 0
    var refreshInterval: Int = 0
    var minSamples: Int = 0
    var sampleWindow: Int = 0
    var warmupCount: Int = 0
    var cooldownLimit: Int = 0
    var sampleRate: Int = 0

    /**
     * The no-argument constructor sets only the sampling and cooldown values; timeout, retry,
     * page, entry, batch and refresh settings stay zero.
     */
    constructor() {
        minSamples = 2
        sampleWindow = 2
        warmupCount = 2
        cooldownLimit = 5
        sampleRate = 2
    }

    // Leaves every setting at zero.
    constructor(@Suppress("UNUSED_PARAMETER") marker: Int)

    companion object {
        lateinit var sInstance: FeatureSettings

        // Fails with an UninitializedPropertyAccessException until the shared instance is set.
        @JvmStatic
        fun ensureInitialized() {
            sInstance
        }
    }
}
