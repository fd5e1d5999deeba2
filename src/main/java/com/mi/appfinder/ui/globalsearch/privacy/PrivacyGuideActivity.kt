package com.mi.appfinder.ui.globalsearch.privacy

import Fc.I_2
import Fc.f0_2
import Lc.o_2
import android.os.Bundle
import app.search.util.AppSearchUtils
import app.activity2.BaseActivity
import io.sentry.MixedUiHelper
import app.privacy.ShowPrivacyGuideJob

class PrivacyGuideActivity : BaseActivity() {
    @JvmField
    var sentryHub2: MixedUiHelper? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Starts ShowPrivacyGuideJob bound to this activity.
        I_2.x(f0_2.g, o_2.a, null, ShowPrivacyGuideJob(this, null), 2)
        h.b()?.f()
        window
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared dialogs are dismissed and cleared only when sentryHub2 is set.
        if (sentryHub2 != null) {
            AppSearchUtils.dialog?.dismiss()
            AppSearchUtils.dialog = null
            AppSearchUtils.alertDialog?.dismiss()
            AppSearchUtils.alertDialog = null
        }
    }
}
