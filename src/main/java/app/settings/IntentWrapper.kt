package app.settings

import android.content.Intent

/** A settings row's intent in the stored form, its intent: URI, that Intent.parseUri reads back. */
class IntentWrapper(private val intent: Intent) {
    fun getUri(): String = intent.toUri(Intent.URI_INTENT_SCHEME)
}
