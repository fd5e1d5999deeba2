package app.capability

import android.net.Uri

/** The device's NLP capability provider, which NlpManager calls by method name. */
object CapabilityProvider {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://com.miui.nlp.capability")

    /** Components whose search setting offers only the AI and closed choices. */
    @JvmField
    val launchWeights: Map<String, Int> = HashMap()

    /** The package of a component key ("pkg/.Activity" gives "pkg"); a bare package is kept. */
    @JvmStatic
    fun normalizePackage(key: String): String = key.substringBefore('/')
}
