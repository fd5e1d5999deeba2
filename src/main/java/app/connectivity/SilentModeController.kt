/*
 * Turns MiuiSettings silence mode on or off and reads it back. requestState inverts the state it
 * receives and reports the new one.
 */
package app.connectivity

import android.content.Context
import android.provider.MiuiSettings
import app.config2.CommonUtils
import app.finder.task.FinderTask
import app.util4.ViewUtils

class SilentModeController(
    val context: Context
) : StateController {

    init {
        ViewUtils.createLazy(
            FinderTask(this, 18)
        )
    }

    override fun requestState(enable: Boolean): CommonUtils {
        val newState = !enable
        return try {
            // 设置静音模式
            MiuiSettings.SoundMode.setSilenceModeOn(context, newState)
            Success(newState)
        } catch (e: Exception) {
            FailureResult("静音模式控制失败: ${e.message}")
        }
    }

    override fun getCurrentState(): Boolean {
        // Unlike requestState, this read catches no exceptions, so they reach the caller.
        return MiuiSettings.SoundMode.isSilenceModeOn(context)
    }
}
