/*
 * Tracks whether the device user has been unlocked and lets work wait for that moment. The
 * constructor registers a one-shot receiver for ACTION_USER_UNLOCKED and then asks UserManager, so
 * either the check or the broadcast completes the shared deferred. runWhenUnlocked queues a
 * coroutine in the given scope behind that deferred, while launchAfterUnlock waits on it on the
 * calling thread.
 */
package io.branch.search.internal.multiprocess

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.UserManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class UserUnlockWatcher(context: Context, private val scope: CoroutineScope) {
    /**
     * The !! throws NullPointerException if the service is unavailable, which fails construction.
     */
    private val userManager = context.getSystemService(UserManager::class.java)!!
    private val unlocked = CompletableDeferred<Boolean>()

    init {
        val br = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                context.unregisterReceiver(this)
                unlocked.complete(true)
            }
        }

        // RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            val iff = IntentFilter(Intent.ACTION_USER_UNLOCKED)
            context.registerReceiver(br, iff, Context.RECEIVER_NOT_EXPORTED)
        } else {
            val iff = IntentFilter(Intent.ACTION_USER_UNLOCKED)
            context.registerReceiver(br, iff)
        }

        // The check runs after registering, so an unlock that happens between the two steps is
        // still caught by the receiver.
        if (userManager.isUserUnlocked) {
            context.unregisterReceiver(br)
            unlocked.complete(true)
        }
    }

    fun runWhenUnlocked(
        context: CoroutineContext,
        block: suspend () -> Unit
    ) {
        // Returns at once, and the launched coroutine waits for the unlock, so cancelling the
        // scope first drops the block.
        scope.launch(context) {
            unlocked.await()
            block()
        }
    }

    // Blocks the calling thread until the user is unlocked, then runs the block.
    fun launchAfterUnlock(
        block: () -> Unit
    ) {
        // If the user never unlocks, the deferred never completes and this call does not return.
        runBlocking {
            unlocked.await()
            block()
        }
    }
}
