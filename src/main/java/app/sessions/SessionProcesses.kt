/*
 * Lists the running processes that share this app's uid as SessionProcessInfo entries, and holds
 * the session_id key.
 */
package app.sessions

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context

object SessionProcesses
{
    @JvmField
    val sessionIdKey = k1.e_2("session_id")
    @SuppressLint("ServiceCast")
    @JvmStatic
    fun getSameUidProcesses(context:Context) :ArrayList<SessionProcessInfo>
    {
        val myUid = context.applicationInfo.uid
        val processName = context.applicationInfo.processName
        // A missing ActivityManager or a null process list gives an empty result, and null entries
        // are dropped.
        val runningApps = ((context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses ?: emptyList()).filterNotNull()
        val sameUidProcesses = runningApps.filter { runningApp ->
            runningApp.uid == myUid
        }
        return sameUidProcesses.mapTo(ArrayList()) {
            // The last argument is true only when the process name equals the application's
            // default processName.
            SessionProcessInfo(it.pid, it.importance, it.processName, it.processName == processName)
        }
    }
}
