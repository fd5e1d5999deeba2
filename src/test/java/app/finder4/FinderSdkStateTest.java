package app.finder4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import app.dispatch3.MultiRoleHolder;
import app.finder5.AppFinder;
import app.thread2.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A start before the user unlocks leaves the finder SDK waiting (state 1); the unlock broadcast
 * initializes it, and a later start keeps that state instead of initializing again.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderSdkStateTest {
    @Test
    public void lockedStartInitializesOnUnlockAndLaterStartsKeepIt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own start tasks (FinderInitTask on the CPU pool) end before the new process.
        for (int i = 0; i < 500 && ThreadPools.cpuExecutor.getActiveCount() + ThreadPools.cpuExecutor.getQueue().size() > 0; i++) {
            Thread.sleep(20);
        }
        FinderSdkManager.initialized = false; // a new process
        AppFinder.initialized = false;
        MultiRoleHolder.instance = null;
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);

        FinderSdkManager.init(app);
        assertEquals(1, FinderSdkManager.initState);
        assertFalse(FinderSdkManager.initialized);

        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FinderSdkManager.initialized);
        assertEquals(0, FinderSdkManager.initState);

        FinderSdkManager.init(app); // AppFinder refuses a second init
        assertTrue(AppFinder.initialized);
    }
}
