package app.settings

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the settings database on the IO dispatcher (a DatabaseInitCoroutine bound to ctx).
 */
@Suppress("UNCHECKED_CAST")
suspend fun initSettingsCoroutine(ctx: Context) {
    withContext(
        Dispatchers.IO,
        DatabaseInitCoroutine(ctx, null) as suspend CoroutineScope.() -> Any?
    )
}
