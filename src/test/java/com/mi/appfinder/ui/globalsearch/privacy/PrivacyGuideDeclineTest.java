package com.mi.appfinder.ui.globalsearch.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.search.config2.SearchPrefs;
import app.search.util.AppSearchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Privacy guide: each decline is counted and leaves the agreement unaccepted, so the guide is due
 * again at the next start; a decline closes the guide, except the third, which shows the disagree
 * dialog instead (at most once a day, so the fourth closes the guide again).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGuideDeclineTest {
    @Test
    public void declineIsCountedAndGuideStaysDue() {
        for (int start = 1; start <= 4; start++) {
            PrivacyGuideActivity activity = Robolectric.buildActivity(PrivacyGuideActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            activity.findViewById(activity.getResources().getIdentifier("btn_disagree", "id", activity.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(start, ((SharedPreferences) SearchPrefs.getPrefs().payload).getInt("pref_disagree_count", 0));
            assertTrue(SearchPrefs.isNeedShowGuidePage());
            assertEquals(start != 3, activity.isFinishing());
            if (start == 3) assertTrue(AppSearchUtils.dialog.isShowing());
        }
    }
}
