package bridge

import analytics.bridge.RequestCallback

/**
 * The search service of the app process: its requests, the doctor, and its activation.
 */
interface SearchApi : SearchBridge {
    fun activate()
    fun sdkDoctor(callback: RequestCallback)
}
