/*
 * Handles the two buttons of the privacy guide screen, chosen by switchMode. On agree, it resets
 * the consent preferences and records when consent was given. It then starts tracking and
 * language-processing setup, saves the personalized-service checkbox and opens SearchActivity,
 * passing on any deep-link path. Last, it closes the guide and registers the ad components when an
 * auth value exists. On disagree, it counts refusals and either shows the loading dialog or just
 * closes the guide, and it reports the click in both branches.
 */
package app.privacy

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.CheckBox
import app.ads2.MediationComponent
import app.cache.base.PrivacyAgreeClickEvent
import app.config2.SystemUtil
import app.finder.startup.AppContext
import app.finder4.FinderSdkManager
import app.finder5.FinderHolder
import app.finder5.AppFinder
import starter.ActivityStarter
import app.search.config2.SearchPrefs
import app.search.util.CommonUtils
import app.thread2.ThreadPools
import app.tracking.OneTrackReportHelper
import app.tracking.OneTrackState
import app.overlay.SearchUtils
import ads.columbus.ColumbusAdComponent
import com.mi.appfinder.ui.globalsearch.SearchActivity
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity
import io.sentry.MixedUiHelper

/**
 * switchMode 0 handles "agree" and any other value handles "disagree". holder.secondary must be a
 * PrivacyGuideActivity, or the cast throws.
 */
class PrivacyConsentClickListener(val holder: MixedUiHelper, val switchMode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (this.switchMode) {
            0 -> {
                // Clearing the guide flag and the revoke flag, and zeroing the refusal count,
                // means an earlier run of refusals does not carry into a later disagree.
                SearchPrefs.getPrefs().putBoolean("need_show_guide_page", false)
                SearchPrefs.getPrefs().putInt(0, "pref_disagree_count")
                SearchPrefs.getPrefs().putBoolean("revoke_global_search", false)
                val currentTimeMillis = System.currentTimeMillis()
                // CommonUtils.getLogger() must not be null here, or the !! throws before the
                // activity is started.
                CommonUtils.getLogger()!!.putLong(currentTimeMillis, "timestamp_agree_global_search")
                // read only so that the class is initialized
                OneTrackState.recommendEvents
                OneTrackReportHelper.initOneTrack()
                // StartupTask(0) runs NlpManager initialization on the CPU pool, so that work
                // stays off the click thread.
                ThreadPools.cpuExecutor.execute(StartupTask(0))
                // The checkbox is read from the holder's root view at click time, so its current
                // state is saved, not the state when the listener was built.
                val checkBox = this.holder.rootView.findViewById<CheckBox>(2131427713)
                SearchPrefs.putSwitch("about_personalized_service", checkBox.isChecked)
                val privacyGuideActivity = this.holder.secondary as PrivacyGuideActivity
                val intent = Intent(privacyGuideActivity, SearchActivity::class.java)
                var path = privacyGuideActivity.intent.getStringExtra("path")
                if (path == null) {
                    path = ""
                }
                var widgetName = privacyGuideActivity.intent.getStringExtra("widget_name")
                if (widgetName == null) {
                    widgetName = ""
                }
                if (path.length > 0) {
                    intent.data = Uri.parse("global_search://com.mi.appfinder$path?widget_name=$widgetName")
                }
                var num: Int? = null
                try {
                    // The property defaults to "0", which parses to 0 and adds no extra. A value
                    // that does not parse is logged and leaves num null, which also adds no extra.
                    // Only a positive code sets is_need_permission_contacts_and_sms.
                    val systemProperty = SystemUtil.getSystemProperty("ro.mi.os.version.code", "0")
                    num = Integer.parseInt(systemProperty)
                } catch (e: NumberFormatException) {
                    Log.e("DeviceUtils", e.message)
                }
                if (num != null && num > 0) {
                    intent.putExtra("is_need_permission_contacts_and_sms", true)
                }
                // The guide activity starts SearchActivity, sets its transition and then finishes,
                // so back navigation does not return to the guide.
                ActivityStarter.start(privacyGuideActivity, intent)
                privacyGuideActivity.overridePendingTransition(2130771993, 2130771994)
                privacyGuideActivity.finish()
                // read only so that the class is initialized
                PrivacyAgreeClickEvent.state
                SearchUtils.trackPrivacyAgreeClick(1)
                // read only so that the class is initialized
                FinderSdkManager.initialized
                // The mediation and Columbus ad components are added to FinderHolder only when
                // AppContext.auth is present, and both use that same auth.
                val auth = AppContext.auth
                if (auth != null) {
                    // read only so that the class is initialized
                    AppFinder.initialized
                    val finderHolder = FinderHolder.instance
                    finderHolder.addComponent(MediationComponent(), auth)
                    finderHolder.addComponent(ColumbusAdComponent(), auth)
                }
                return
            }
            else -> {
                // The stored count is raised before the check. For example, the third refusal
                // reads 2, becomes 3 and is written back.
                val disagreeCount = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("pref_disagree_count", 0) + 1
                val lastDialogTime = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getLong("pref_show_disagree_dialog_time", 0L)
                SearchPrefs.getPrefs().putInt(disagreeCount, "pref_disagree_count")
                val activity = this.holder.secondary as PrivacyGuideActivity
                // The loading dialog shows only from the third refusal onward, and at most once
                // per 86400000 ms (24 hours) after the stored time. The absolute difference means
                // a stored time in the future also counts as far enough away. A stored time of 0
                // passes on the first qualifying refusal.
                if (disagreeCount >= 3 && Math.abs(System.currentTimeMillis() - lastDialogTime) > 86400000L) {
                    val currentTimeMillis2 = System.currentTimeMillis()
                    SearchPrefs.getPrefs().putLong(currentTimeMillis2, "pref_show_disagree_dialog_time")
                    CommonUtils.showLoadingDialog(activity, true)
                } else {
                    activity.finish()
                }
                // read only so that the class is initialized
                PrivacyAgreeClickEvent.state
                SearchUtils.trackPrivacyAgreeClick(0)
                return
            }
        }
    }
}
