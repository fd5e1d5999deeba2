/*
 * Builds the privacy guide activity, clicks its agree button (whose id is looked up by name at run
 * time), and checks three effects. The guide flag must read false, the next started activity must
 * target SearchActivity, and the guide must be finishing.
 */
package com.mi.appfinder.ui.globalsearch.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import app.search.config2.SearchPrefs;

import com.mi.appfinder.ui.globalsearch.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Privacy guide: agreeing is stored, so the guide is not needed again, and opens the search screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGuideActivityTest {
    @Test
    public void agreeIsStoredAndOpensSearch() {
        PrivacyGuideActivity activity = Robolectric.buildActivity(PrivacyGuideActivity.class).setup().get();
        // Runs anything posted to the main looper during setup before the click.
        ShadowLooper.idleMainLooper();
        activity.findViewById(activity.getResources().getIdentifier("btn_agree", "id", activity.getPackageName())).performClick();
        // The default of true means a missing write fails just as a wrong value would.
        assertFalse(((SharedPreferences) SearchPrefs.getPrefs().payload).getBoolean("need_show_guide_page", true));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
