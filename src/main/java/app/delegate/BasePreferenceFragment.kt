package app.delegate

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the settings screens: the preferences are built by onCreatePreferences(rootKey), which
 * by default hands on to createPreferences.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferences(rootKey)
    }

    open fun onCreatePreferences(rootKey: String?) {
        createPreferences(rootKey)
    }

    open fun createPreferences(rootKey: String?) {
    }
}
