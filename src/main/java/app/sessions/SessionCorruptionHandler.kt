/*
 * Handles a corruption exception from the sessions DataStore by logging a warning that names the
 * current process, then returning k1.b_2 constructed with true.
 */
package app.sessions

import android.app.Application
import android.os.Build
import android.util.Log

object SessionCorruptionHandler : Function1<h1.a, k1.b_2>
{
    override fun invoke(ex: h1.a): k1.b_2 {
        // From API 33 the name comes from Process.myProcessName; below that, from
        // Application.getProcessName, then g4.b_2.b(), then "".
        Log.w("FirebaseSessionsRepo", "CorruptionException in sessions DataStore in " + (if (Build.VERSION.SDK_INT >= 33) android.os.Process.myProcessName() else Application.getProcessName() ?: g4.b_2.b() ?: "") + '.', ex)
        return k1.b_2(true)
    }
}
