package app.capability

import android.net.Uri

/** The device's NLP capability provider, which NlpManager calls by method name. */
object CapabilityProvider {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.miui.nlp.capability")

    /** Components whose search setting offers only the AI and closed choices. */
    @JvmField
    val launchWeights: Map<String, Int> = HashMap()

    /**
     * The key the search settings keep a component's switches under: messages by their package
     * (com.android.mms), every other component by its full name.
     */
    @JvmStatic
    fun normalizePackage(key: String): String =
        if (key.startsWith("com.android.mms/")) "com.android.mms" else key
}
