package statusbar

import android.app.Activity
import app.finder2.MiuiSdkUtil

/**
 * Status bar icon mode of a search screen: dark icons over a wallpaper that supports dark text,
 * light icons otherwise.
 */
object StatusBarHelper {
    @JvmStatic
    fun setStatusBarMode(activity: Activity, darkText: Boolean) {
        if (darkText) {
            MiuiSdkUtil.setStatusBarDarkMode(activity.window)
        } else {
            MiuiSdkUtil.setStatusBarLightMode(activity.window)
        }
    }
}
