package com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2

import android.content.Context
import app.finder4.FinderSdkManager

/**
 * A runnable whose job is picked by kind. Kind 2 inits the finder SDK again with the context in
 * first, then runs the preload in second.
 */
class KindSwitchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                FinderSdkManager.init(first as Context)
                (second as Runnable).run()
            }
            // The settings fragment's (first) READ_SMS request, once granted: the scope the callback
            // (second) waits on is applied; with none, the Messages box is touched again, now allowed.
            19 -> if (second != null) (second as app.search.settings.Observer).restorePreference()
                else (first as androidx.preference.PreferenceFragmentCompat).findPreference<androidx.preference.CheckBoxPreference>("home_sms_switch")
                    ?.let { if (it.callChangeListener(true)) it.isChecked = true }
            20 -> (second as Runnable).run()
        }
    }
}
