package nlp.guide

import android.content.ComponentName
import result.ActionEntry

/**
 * One result of the on-device search over files, messages, notes, recordings and pictures: the
 * entry with its score, the app component that shows it, its kind (resultType, chunkType), the
 * styled texts, the media type, and the link, data URI and address that open it.
 */
class LocalRagResult : ActionEntry() {
    @JvmField var component: ComponentName? = null
    @JvmField var score: Double = 0.0
    @JvmField var resultType: Int = 0
    @JvmField var chunkType: Int = 0
    @JvmField var text1OfCharSequence: CharSequence? = null
    @JvmField var text2OfCharSequence: CharSequence? = null
    @JvmField var mimeType: String? = null
    @JvmField var link: String? = null
    @JvmField var dataUri: String? = null
    @JvmField var address: String? = null
}
