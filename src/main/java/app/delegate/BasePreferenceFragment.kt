package app.delegate

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the settings screens: the preferences are built by onCreatePreferences(rootKey), which
 * by default hands on to createPreferences.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferences(rootKey)
    }

    /**
     * The settings window lays out under a translucent status bar (BaseActivity), where the action
     * bar lies over the content: the list fits the window's insets, the bar's height among them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.fitsSystemWindows = true
    }

    open fun onCreatePreferences(rootKey: String?) {
        createPreferences(rootKey)
    }

    open fun createPreferences(rootKey: String?) {
    }
}
