package env

import app.util2.CommonUtils

/** Whether the finder SDK can be set up now: init waits for the user to be unlocked (initState 1). */
object SdkEnv {
    @JvmStatic
    fun isReady(): Boolean = CommonUtils.isUserUnlocked3
}
