/*
 * Checks that UserUnlockWatcher holds a block while the user is locked and runs it once
 * ACTION_USER_UNLOCKED is broadcast.
 */
package io.branch.search.internal.multiprocess

import android.content.Intent
import android.os.Looper
import android.os.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class UserUnlockWatcherTest {

    @Test
    fun workWaitsForTheUnlockBroadcast() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(UserManager::class.java)).setUserUnlocked(false)
        // With Dispatchers.Unconfined the block runs on the thread that resumes it, so ran is
        // already set when the looper has delivered the broadcast.
        val watcher = UserUnlockWatcher(context, CoroutineScope(Dispatchers.Unconfined))
        var ran = false
        watcher.runWhenUnlocked(EmptyCoroutineContext) { ran = true }
        assertFalse(ran)

        context.sendBroadcast(Intent(Intent.ACTION_USER_UNLOCKED))
        // Broadcasts are delivered on the main looper, so idling it delivers the unlock.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
    }
}
