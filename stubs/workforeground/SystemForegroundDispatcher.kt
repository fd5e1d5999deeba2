// Stand-in for WorkManager 2.8's start-foreground intent on a generational id; hands on to the
// served work-runtime 2.7.1's SystemForegroundDispatcher.
package workforeground

import android.content.Context
import android.content.Intent
import androidx.work.ForegroundInfo
import workspec.WorkGenerationalId

object SystemForegroundDispatcher {
    @JvmStatic
    fun createStartForegroundIntent(context: Context, id: WorkGenerationalId, info: ForegroundInfo): Intent =
        androidx.work.impl.foreground.SystemForegroundDispatcher.createStartForegroundIntent(context, id.workSpecId, info)
}
