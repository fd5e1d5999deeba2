/*
 * Turns MiuiSettings zen (do-not-disturb) mode on or off and reads it back. requestState receives
 * the state shown now and asks for its opposite. A failed read counts as off.
 */
package app.connectivity

import android.content.Context
import android.provider.MiuiSettings
import app.config2.CommonUtils
import app.finder.task.FinderTask
import app.util4.ViewUtils

class DoNotDisturbController(
    val context: Context
) : StateController {

    init {
        ViewUtils.createLazy(
            FinderTask(
                this,
                16
            )
        )
    }

    override fun requestState(enable: Boolean): CommonUtils {
        // The argument is the present state, so false turns zen mode on and returns Success(true).
        val newState = !enable
        return try {
            // 设置勿扰模式
            MiuiSettings.SoundMode.setZenModeOn(context, newState, "")
            Success(newState)
        } catch (e: Exception) {
            FailureResult("勿扰模式控制失败: ${e.message}")
        }
    }

    override fun getCurrentState(): Boolean {
        return try {
            MiuiSettings.SoundMode.isZenModeOn(context)
        } catch (e: Exception) {
            false
        }
    }

}
