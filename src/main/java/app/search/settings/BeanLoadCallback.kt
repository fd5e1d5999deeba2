package app.search.settings

import androidx.preference.CheckBoxPreference
import app.search.config2.SearchPrefs

/**
 * The search settings' permission results, by kind. Granting READ_CONTACTS (3) or storage (1)
 * turns on the switch the user tapped, which stayed off while the request was open. A refusal
 * (0, 2, 4, 5) leaves every switch as it is; the scope dropdowns still pending are settled by
 * the fragment's onResume.
 */
class BeanLoadCallback(private val fragment: SearchSettingsFragment, private val kind: Int) : Runnable {
    override fun run() {
        val (prefKey, switchKey) = when (kind) {
            3 -> "contact_is_open_or_not" to "home_contact_switch"
            1 -> "local_file_is_open_or_not" to "home_file_switch"
            else -> return
        }
        SearchPrefs.putSwitch(prefKey, true)
        fragment.findPreference<CheckBoxPreference>(switchKey)?.isChecked = true
    }
}
