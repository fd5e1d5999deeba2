/*
 * Hosts the search settings screen. onCreate picks a theme based on light mode, sets the title,
 * and fills the content area with either a fragment named in the launching intent or the default
 * home fragment. It also posts a settings-page impression event on every creation. onResume
 * switches the status bar style each time to suit the current mode.
 */
package com.mi.appfinder.ui.globalsearch.settings;

import app.cache.base.BSettingPageImpEvent;

import app.finder2.MiuiSdkUtil;

import app.search.settings.SearchSettingsHomeFragment;

import app.config2.SystemUtil;

import app.tracking.SuggestionLoader;

import app.activity2.AppActivity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.ActionBar;

public class SettingsActivity extends AppActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate so that the window and action bar are built
        // with it.
        if (SystemUtil.isLightMode(this)) {
            setTheme(2132017754);
        } else {
            setTheme(2132017749);
        }
        super.onCreate(bundle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(2131951890));
            setTitle(2131951890);
        }
        // The extra holds a fully qualified Fragment class name, created by reflection through the
        // FragmentFactory, so that class needs a public no-argument constructor.
        String stringExtra = getIntent().getStringExtra("preference_show_fragment");
        Fragment fragment = null;
        if (!TextUtils.isEmpty(stringExtra)) {
            FragmentFactory fragmentFactory = getSupportFragmentManager().getFragmentFactory();
            fragment = fragmentFactory.instantiate(getClassLoader(), stringExtra);
        } else if (bundle == null) {
            fragment = new SearchSettingsHomeFragment();
        }
        if (fragment != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        }
        // Posted on every onCreate, so recreation after a configuration change is counted again.
        SuggestionLoader.updateOnMainThread(new BSettingPageImpEvent("b_setting_page_imp"), false, false, 3);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar follows the mode even if it changed while the
        // activity was paused.
        if (SystemUtil.isLightMode(this)) {
            MiuiSdkUtil.setStatusBarDarkMode(getWindow());
        } else {
            MiuiSdkUtil.setStatusBarLightMode(getWindow());
        }
    }
}
