/*
 * Starts the settings activity with the hot_news key, then checks that the title equals the
 * hot_news string and that the fragment in android.R.id.content is a ChannelSettingsFragment.
 */
package com.mi.appfinder.ui.globalsearch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.search.settings.ChannelSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: the key in the intent picks the preference screen and its title. */
@RunWith(RobolectricTestRunner.class)
public class OtherSettingsActivityTest {
    @Test
    public void hotNewsKeyShowsChannelSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherSettingsActivity.class)
                .putExtra("other_settings_preference_key", "hot_news");
        OtherSettingsActivity activity = Robolectric.buildActivity(OtherSettingsActivity.class, intent).setup().get();
        // The title is compared as text against the resource, so either a wrong key mapping or a
        // missing setTitle fails the test.
        assertEquals(activity.getString(R.string.hot_news), activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ChannelSettingsFragment);
    }
}
