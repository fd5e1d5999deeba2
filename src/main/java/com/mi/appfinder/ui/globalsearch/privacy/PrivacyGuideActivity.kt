/*
 * Hosts the privacy guide. onCreate starts ShowPrivacyGuideJob in the activity's lifecycle scope
 * on the main dispatcher, so the job is cancelled with the activity. onDestroy dismisses the
 * dialogs held in AppSearchUtils.
 */
package com.mi.appfinder.ui.globalsearch.privacy

import androidx.lifecycle.lifecycleScope
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import android.os.Bundle
import app.search.util.AppSearchUtils
import app.activity2.BaseActivity
import io.sentry.MixedUiHelper
import app.privacy.ShowPrivacyGuideJob

class PrivacyGuideActivity : BaseActivity() {
    @JvmField
    var sentryHub: MixedUiHelper? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        CoroutineLauncher.launch(lifecycleScope, Dispatchers.Main, null, ShowPrivacyGuideJob(this, null), 2)
        supportActionBar?.hide()
        window
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared dialogs are dismissed and cleared only when sentryHub is set.
        if (sentryHub != null) {
            AppSearchUtils.dialog?.dismiss()
            // The static references are nulled after dismissal, so the destroyed activity's
            // dialogs are no longer held.
            AppSearchUtils.dialog = null
            AppSearchUtils.alertDialog?.dismiss()
            AppSearchUtils.alertDialog = null
        }
    }
}
