/*
 * Launches one of two external activities from a toggle, chosen by mode: 0 opens an app through
 * its package launch intent, and any other mode starts an explicit component. It keeps no on/off
 * state, so getCurrentState always returns false and requestState ignores its argument.
 */
package app.connectivity

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.config2.CommonUtils

/**
 * lens：0
 * 分享：1
 */
class ExternalAppLauncher(
    val context: Context,
    val mode: Int
) : StateController {

    override fun requestState(currentState: Boolean): CommonUtils {
        return when (mode) {
            0 -> {
                try {
                    openGoogleLens(context)
                    Success(true)
                } catch (e: Exception) {
                    FailureResult("未安装Google Lens: ${e.message}")
                }
            }

            else -> {
                try {
                    val intent = Intent().apply {
                        component = ComponentName(
                            "com.google.android.gms",
                            "com.google.android.gms.nearby.sharing.main.MainActivity"
                        )
                        action = Intent.ACTION_MAIN
                    }

                    // A null from resolveActivity means no matching activity is installed, and the
                    // start is then skipped instead of throwing.
                    if (context.getPackageManager()
                            .resolveActivity(
                                intent,
                                0
                            ) != null
                    ) {
                        // Starting an activity from a context that is not an Activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        context.startActivity(intent)
                    }
                } catch (_: Exception) {
                }
                return Success(true)
            }
        }
    }

    override fun getCurrentState(): Boolean {
        return false
    }

    /** Starts the Google Lens app; throws ActivityNotFoundException when it is not installed. */
    private fun openGoogleLens(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage("com.google.ar.lens")
            ?: throw ActivityNotFoundException("Google Lens is not installed")
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

}
