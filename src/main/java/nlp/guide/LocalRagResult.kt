package nlp.guide

import android.content.ComponentName
import result.ActionEntry

/**
 * One result of the on-device search over files, messages, notes, recordings and pictures: the
 * entry with its score, the app component that shows it, its kind (resultType, chunkType), the
 * media type, the line under it (subText, or the timestamp), a bundled icon (iconRes), and the
 * link, data URI and address that open it.
 */
class LocalRagResult : ActionEntry() {
    @JvmField var component: ComponentName? = null
    @JvmField var score: Double = 0.0
    @JvmField var resultType: Int = 0
    @JvmField var chunkType: Int = 0
    @JvmField var mimeType: String? = null
    @JvmField var link: String? = null
    @JvmField var dataUri: String? = null
    @JvmField var address: String? = null
    @JvmField var subText: String? = null
    @JvmField var timestamp: Long = 0
    @JvmField var iconRes: Int = 0

    /** The retrieval chunk's id, which the NLP result parser stores as the link. */
    val chunkId: String
        get() = link ?: ""

    /** The source category of the chunk (1 pictures, 2 notes, 4 messages, 8 files, 16 recordings). */
    val sourceType: Int
        get() = resultType

    companion object {
        /** How many of the best-scored chunks the local AI answer is built from. */
        const val TOP_COUNT = 5
    }
}
