package app.settings

import Fc.I_2
import Fc.S_2
import android.content.Context

/**
 * Delegates to I_2.I with S_2.b and a DatabaseInitCoroutine bound to ctx.
 */
suspend fun initSettingsCoroutine(ctx: Context) {
    I_2.I(
        S_2.b,
        DatabaseInitCoroutine(ctx, null)
    )
}
