package compat

import android.content.Intent
import android.net.Uri

/**
 * Reads the image search screens' picture uris from their intent (API 33's typed extras).
 */
object IntentCompat {
    @JvmStatic
    fun getOriginalUri(intent: Intent): Uri? = intent.getParcelableExtra("image_original", Uri::class.java)

    @JvmStatic
    fun getCropUri(intent: Intent): Uri? = intent.getParcelableExtra("image_crop", Uri::class.java)
}
