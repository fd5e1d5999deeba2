/*
 * A settings screen that picks its theme, title and fragment from a string key in the launching
 * intent. The theme is set before super.onCreate so it applies to the views. The key then selects
 * one of four fragments, or a home fragment by default, which replaces the whole content area.
 * onResume sets the status bar mode to match light or dark mode each time the screen returns.
 */
package com.mi.appfinder.ui.globalsearch.settings

import android.os.Bundle
import app.activity2.AppActivity
import app.config2.SystemUtil
import app.finder2.MiuiSdkUtil
import app.search.settings.ChannelSettingsFragment
import app.search.settings.PartnerPrivacyFragment
import app.search.settings.PrivacySettingsFragment
import app.search.settings.SearchSettingsFragment
import app.search.settings.SearchSettingsHomeFragment

class OtherSettingsActivity :AppActivity(){
    override  fun onCreate(savedInstanceState: Bundle?) {
        if (SystemUtil.isLightMode(this)) {
            setTheme(R.style.Theme_Miuix_SearchEngine_Setting_VchSearchSetting)
        } else {
            setTheme(R.style.Theme_Miuix_SearchEngine_Setting_VchSearchSetting_Dark)
        }
        super.onCreate(savedInstanceState)
        // A missing key leaves the default title and shows SearchSettingsHomeFragment.
        val key = intent.getStringExtra("other_settings_preference_key")
        key?.let {
            when(it) {
                "search_content" -> setTitle(R.string.search_engine_search_content)
                "about_partner_privacy_policy" -> setTitle(R.string.privacy_policy_with_partner)
                "home_other_about" -> setTitle(R.string.about_desc)
                "hot_news" -> setTitle(R.string.hot_news)
            }
        }
        // An unrecognised key, like a null one, gets the home fragment and keeps the default
        // title.
        val fragment = when(key) {
            "search_content" -> SearchSettingsFragment()
            "about_partner_privacy_policy" -> PartnerPrivacyFragment()
            "home_other_about" -> PrivacySettingsFragment()
            "hot_news" -> ChannelSettingsFragment()
            else -> SearchSettingsHomeFragment()
        }
        supportFragmentManager.beginTransaction().apply {
            replace(android.R.id.content, fragment)
        }.commit()
    }

    override fun onResume() {
        super.onResume()
        if (SystemUtil.isLightMode(this)) {
            MiuiSdkUtil.setStatusBarDarkMode(window)
        } else {
            MiuiSdkUtil.setStatusBarLightMode(window)
        }
    }

    /**
     * Copies the title onto the support action bar, if there is one, so both show the same text.
     */
    override  fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        supportActionBar?.title = getString(titleId)
    }
}
