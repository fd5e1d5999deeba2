/*
 * Shows the partner privacy screen: createPreferences inflates the XML and attaches this fragment
 * as the click listener of its one partner preference. A click on it opens a fixed privacy
 * statement address through SystemUiUtils.openDeepLink.
 */
package app.search.settings

import androidx.preference.Preference
import app.delegate.BasePreferenceFragment
import app.search.ImageUtils
import app.util7.SystemUiUtils

class PartnerPrivacyFragment : BasePreferenceFragment(),
    Preference.OnPreferenceClickListener
{

    public override fun onPreferenceClick(preference: Preference): Boolean {
        // A rapid repeat is consumed without opening anything.
        if (ImageUtils.isRapidRepeat()) {
            return true
        }

        val key = preference.key
        if (key == "partner_privacy_microsoft") {
            SystemUiUtils.openDeepLink(
                getContext(),
                "https://privacy.microsoft.com/privacystatement"
            )
            return true
        } else {
            // Other keys return false, so default click handling runs.
            return false
        }
    }

    override fun createPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.fa_partner_privacy_pref, rootKey)
        updateView()
    }

    private fun updateView() {
        val partner = this.findPreference<Preference>("partner_privacy_microsoft")
        if (partner != null) {
            partner.onPreferenceClickListener = this
        }
    }
}
