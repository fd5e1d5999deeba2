package app.media

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever

/**
 * Points a media extractor or metadata retriever at a source.
 */
interface ActionDefaults {
    fun configureExtractor(extractor: MediaExtractor, source: Any?)

    fun configureRetriever(retriever: MediaMetadataRetriever, source: Any?)
}
