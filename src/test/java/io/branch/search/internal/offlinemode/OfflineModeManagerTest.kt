package io.branch.search.internal.offlinemode

import analytics.bridge.JobPolicy
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import io.branch.search.internal.RemoteConfiguration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Under the job-scheduler policy, the device-idle broadcast switches the library offline and back.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineModeManagerTest {

    @Test
    fun idleBroadcastsSwitchOfflineAndBack() {
        val context = RuntimeEnvironment.getApplication()
        val power = shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        val manager = OfflineModeManager(context, JobPolicy.JOB_SCHEDULER, { RemoteConfiguration() })
        val modes = mutableListOf<DeferralMode>()
        manager.registerStateListener({ modes += it }, true)
        assertTrue(modes.last() is DeferralMode.Online)

        power.setIsDeviceIdleMode(true)
        context.sendBroadcast(Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(modes.last() is DeferralMode.Offline)

        power.setIsDeviceIdleMode(false)
        context.sendBroadcast(Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(modes.last() is DeferralMode.Online)
        assertTrue(modes.size == 3)
    }
}
