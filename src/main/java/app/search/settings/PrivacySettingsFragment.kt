/*
 * Drives the privacy settings screen. createPreferences finds five preferences by key and attaches
 * this fragment as click or change listener. Clicks open document links, a partner settings
 * activity or a revoke dialog; the checkbox writes the personalized service switch to SearchPrefs.
 * In the revoke dialog the confirm button stays disabled while a Timer, a shared counter and
 * CountdownTimerTask count down from 10, and dismissing the dialog cancels that Timer through
 * TimerOrRotateDismissListener. onResume brings the checkbox back in line with the stored switch
 * when a session user exists.
 */
package app.search.settings

import android.content.DialogInterface
import android.content.Intent
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import app.delegate.BasePreferenceFragment
import app.finder.startup.UserInfo
import app.privacy.ConfirmClickListener
import app.privacy.MultiClickListener
import app.search.ImageUtils
import app.search.config2.SearchPrefs
import app.util7.SystemUiUtils
import com.mi.appfinder.ui.globalsearch.settings.OtherSettingsActivity
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AlertDialog
import session.SessionHolder
import starter.ActivityStarter
import java.util.Locale
import java.util.Timer

class PrivacySettingsFragment : BasePreferenceFragment(),
    Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener
{

    private var userAgreementPref: Preference? = null

    private var privacyPolicyPref: Preference? = null

    private var partnerPrivacyPref: Preference? = null

    private var revokePrivacyPref: Preference? = null

    private var personalizedServicePref: CheckBoxPreference? = null

    // Zero is the kind that makes TimerOrRotateDismissListener cancel its Timer; NONE + 3 is also
    // passed to ConfirmClickListener.
    companion object {
        @JvmField
        val NONE = 0
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // The cast holds because the checkbox, whose value is a Boolean, is the only preference
        // registered for changes.
        val on = newValue as Boolean
        if ("about_personalized_service" == preference.key) {
            SearchPrefs.putSwitch(
                "about_personalized_service",
                on
            )
            val userInfo = SessionHolder.get() as UserInfo?
        }
        // Returning true lets the checkbox show the new value.
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // A rapid repeat is consumed without action.
        if (ImageUtils.isRapidRepeat()) {
            return true
        }
        when (preference.key) {
            "about_user_agreement" -> {
                val userAgreementUrl =
                    "https://legal.example/doc/eula/" + Locale.getDefault() + ".html"
                SystemUiUtils.openDeepLink(context, userAgreementUrl)
                return true
            }
            "about_revoke_privacy_policy" -> {
                // Without a context no dialog is shown, but the click is still reported as
                // handled.
                context?.also { context ->
                    // 创建一个用来递归减少提示按钮倒计时的Timer
                    val timer = Timer()

                    val buttonText = context.resources.getString(
                        R.string.sp_personal_recommended_revoke_privacy_btn_text
                    )

                    val remainingTime = Ref.IntRef()
                    // Ten ticks of one second each; the label starts as the button text followed
                    // by (10).
                    remainingTime.element = 10
                    val listener: DialogInterface.OnDismissListener = TimerOrRotateDismissListener(
                        timer,
                        NONE
                    )

                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.disclaimer_title)
                    builder.setMessage(R.string.sp_personal_recommended_revoke_privacy_message)
                    builder.setCancelable(false)
                    builder.setNegativeButton(R.string.alertdialog_cancel, MultiClickListener(timer, 2))
                    // Any dismissal cancels the Timer, so no ticks run after the dialog is gone.
                    builder.setOnDismissListener(listener)
                    builder.setPositiveButton(
                        buttonText +
                                "(" + remainingTime.element + ")",
                        ConfirmClickListener(
                            NONE + 3,
                            context,
                            this
                        )
                    )

                    val dialog = builder.create()
                    dialog.show()

                    // getButton returns null until the dialog has been shown, so this lookup must
                    // follow show(); the button starts disabled.
                    val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    positiveButton?.also {
                        it.isEnabled = false
                    }

                    // 每秒减少1s
                    timer.schedule(
                        CountdownTimerTask(
                            remainingTime,
                            positiveButton,
                            buttonText,
                            context,
                            timer
                        ),
                        1000, 1000
                    )
                }
                return true
            }
            "about_privacy_policy" -> {
                val privacyUrl =
                    "https://policies.example/all/" + Locale.getDefault()
                SystemUiUtils.openDeepLink(context, privacyUrl)
                return true
            }
            "about_partner_privacy_policy" -> {
                // The preference's own key goes to OtherSettingsActivity as the extra.
                val intent = Intent(activity, OtherSettingsActivity::class.java)
                intent.putExtra(
                    "other_settings_preference_key",
                    "about_partner_privacy_policy"
                )
                ActivityStarter.start(activity, intent)
                return true
            }
            else -> return false
        }
    }

    override fun createPreferences(rootKey: String?) {
        setPreferencesFromResource(
            R.xml.fa_privacy_pref,
            rootKey
        )
        // A lookup returns null when the XML lacks the key, and the ?. calls below then skip that
        // preference.
        userAgreementPref = findPreference("about_user_agreement")
        privacyPolicyPref = findPreference("about_privacy_policy")
        partnerPrivacyPref = findPreference("about_partner_privacy_policy")
        revokePrivacyPref = findPreference("about_revoke_privacy_policy")
        personalizedServicePref =
            findPreference<Preference>("about_personalized_service") as CheckBoxPreference?
        userAgreementPref?.setOnPreferenceClickListener(this)
        privacyPolicyPref?.setOnPreferenceClickListener(this)
        partnerPrivacyPref?.setOnPreferenceClickListener(this)
        revokePrivacyPref?.setOnPreferenceClickListener(this)
        personalizedServicePref?.setOnPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The checkbox is refreshed only while SessionHolder holds a UserInfo; the stored switch
        // defaults to true.
        var account: UserInfo? = SessionHolder.get() as UserInfo?

        account?.apply {
            var isPersonal: Boolean = SearchPrefs.getSwitch(
                "about_personalized_service",
                true
            ) &&
                SearchPrefs.getSwitch(
                    "about_personalized_service",
                    true
                )
            if (personalizedServicePref != null &&
                personalizedServicePref?.isChecked() != isPersonal
            ) {
                // 数据不同则刷新view
                personalizedServicePref?.setChecked(isPersonal)
            }
        }
    }
}
