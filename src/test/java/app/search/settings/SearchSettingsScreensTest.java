/*
 * Opens OtherSettingsActivity with different preference keys and drives the preference fragment it
 * hosts as a user would. The stored values are then read back through SearchPrefs and
 * NewsChannelManager. The tests share app-wide statics, so a step before each test wipes the
 * stored prefs, the channel cache and the last tap time. Permission-gated switches are tested by
 * granting and denying through the application shadow: contacts is stored only while READ_CONTACTS
 * is held, Messages turns on after the permission result, and the device search switch asks in a
 * dialog whose answer decides its state.
 */
package app.search.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.news.NewsChannelManager;
import app.search.ImageUtils;
import app.search.config2.SearchPrefs;
import com.mi.appfinder.ui.drawer.FinderActivityTest;
import com.mi.appfinder.ui.globalsearch.settings.OtherSettingsActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search settings screens, opened as the app opens them (OtherSettingsActivity with a key):
 * each shows its preferences below the action bar, and a change lands where the engine reads it; the
 * Messages box, touched and then allowed to read messages, is ticked and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsScreensTest {

    /** The app's statics outlive a test's application: each test starts from none stored. */
    @Before
    public void clearStoredSettings() {
        // commit writes at once rather than in the background, so the clear is done before any
        // screen opens.
        SearchPrefs.getPrefs().getSharedPreferences().edit().clear().commit();
        // A null cache makes the next channel lookup read the prefs again instead of a list left
        // by an earlier test.
        NewsChannelManager.channelCache = null;
        ImageUtils.lastTapTime = 0; // no tap of an earlier test counts as a repeat
    }

    /**
     * With a null key the extra is left out, which opens the home search settings. The result is
     * whatever fragment sits in android.R.id.content.
     */
    private static PreferenceFragmentCompat open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherSettingsActivity.class);
        if (key != null) {
            intent.putExtra("other_settings_preference_key", key);
        }
        OtherSettingsActivity activity = Robolectric.buildActivity(OtherSettingsActivity.class, intent).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void eachScreenStoresItsChangesWhereTheEngineReadsThem() {
        // Search content: the app and shortcut sources.
        PreferenceFragmentCompat content = open("search_content");
        // On fresh prefs the box starts checked. The assertion reads app_is_open_or_not with a
        // default of true, so it passes only if the click actually wrote false.
        CheckBoxPreference apps = content.findPreference("home_app_switch");
        assertTrue(apps.isChecked());
        apps.performClick();
        assertFalse(SearchPrefs.getSwitch("app_is_open_or_not", true));
        ((CheckBoxPreference) content.findPreference("home_shortcuts_switch")).performClick();
        assertFalse(SearchPrefs.getSwitch("searchable_switch_shortcuts", true));

        // Home search settings (no key): history and the keyboard search mode.
        PreferenceFragmentCompat home = open(null);
        CheckBoxPreference history = home.findPreference("home_search_history");
        assertFalse(history.isChecked());
        history.performClick();
        // The default here is false, so the assertion passes only if the click stored true.
        assertTrue(SearchPrefs.getSwitch("search_history_is_open_or_not_1", false));
        DropDownPreference keyboard = home.findPreference("dropdown_keyboard_settings");
        // callChangeListener runs the change listener with "2" the way a pick from the list would,
        // without opening the popup. The listener has to store the value for getKeyboardSearchMode
        // to return "2".
        keyboard.callChangeListener("2");
        assertEquals("2", SearchPrefs.getKeyboardSearchMode());

        // About: personalized service.
        CheckBoxPreference personalized = open("home_other_about").findPreference("about_personalized_service");
        assertFalse(personalized.isChecked());
        personalized.performClick();
        assertTrue(SearchPrefs.getSwitch("about_personalized_service", false));

        // Partner privacy: a touch on the partner's row (below the action bar) opens its statement in the browser.
        PreferenceFragmentCompat partner = open("about_partner_privacy_policy");
        // The list's first child is the partner row. A touch on it must start an activity whose
        // data is the partner's privacy statement address.
        FinderActivityTest.tap(partner.requireActivity(), partner.getListView().getChildAt(0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://privacy.microsoft.com/privacystatement", opened.getDataString());

        // Hot news: one checkbox a channel shown; switching one off is what the zero page reads.
        SearchPrefs.getPrefs().putString("last_channels_cache",
                "[{\"id\":\"sports\",\"name\":\"Sports\"},{\"id\":\"tech\",\"name\":\"Tech\"},"
                + "{\"id\":\"tiktok_word\",\"name\":\"TikTok\"}]");
        // The hot news screen is opened only after the channel JSON is stored, because it builds
        // one checkbox for each stored channel.
        PreferenceFragmentCompat news = open("hot_news");
        CheckBoxPreference sports = news.findPreference("sports");
        assertTrue(sports.isChecked());
        assertNotNull(news.findPreference("tech"));
        assertNull(news.findPreference("tiktok_word")); // TikTok is not installed
        sports.performClick();
        // The cache is dropped again so that isChannelSwitchOn reads the values the click just
        // stored. Sports now reads off, while tech keeps its default of on.
        NewsChannelManager.channelCache = null;
        assertFalse(NewsChannelManager.isChannelSwitchOn("sports"));
        assertTrue(NewsChannelManager.isChannelSwitchOn("tech"));
    }

    @Test
    public void contactsSwitchIsStoredOnlyWhileContactsMayBeRead() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherSettingsActivity.class)
                .putExtra("other_settings_preference_key", "search_content");
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<OtherSettingsActivity> screen = Robolectric.buildActivity(OtherSettingsActivity.class, intent).setup();
        PreferenceFragmentCompat content = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference contacts = content.findPreference("home_contact_switch");

        // Without READ_CONTACTS, a click leaves the box unchecked, and reading the key with a
        // default of false still gives false.
        contacts.performClick();
        assertFalse(contacts.isChecked());
        assertFalse(SearchPrefs.getSwitch("contact_is_open_or_not", false));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.performClick();
        assertTrue(SearchPrefs.getSwitch("contact_is_open_or_not", false));

        // Revoked while the screen was away: the switch goes off on return.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // Pause then resume runs the screen's resume step again. It finds the permission denied
        // and turns off both the box and its stored value.
        screen.pause().resume();
        assertFalse(contacts.isChecked());
        assertFalse(SearchPrefs.getSwitch("contact_is_open_or_not", false));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void messagesSwitchIsTickedAndStoredAfterAllow() {
        PreferenceFragmentCompat content = open("search_content");
        OtherSettingsActivity activity = (OtherSettingsActivity) content.requireActivity();
        CheckBoxPreference messages = content.findPreference("home_sms_switch");
        RecyclerView list = content.getListView();
        // The adapter gives the Messages row's position, and scrolling there and idling lays the
        // row out. The tall screen qualifier gives the list room, and
        // findViewHolderForAdapterPosition then returns a holder to touch.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(messages);
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();

        // Touch, then Allow: the system answers the screen.
        FinderActivityTest.tap(activity, list.findViewHolderForAdapterPosition(row).itemView);
        // The shadow records the last permission request. The test answers it itself, granting
        // READ_SMS and then calling onRequestPermissionsResult with the same request code and
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_SMS), List.of(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(messages.isChecked());
        assertTrue(SearchPrefs.getSwitch("sms_is_open_or_not", false));
    }

    @Test
    public void deviceSearchSwitchAsksFirstAndStoresTheAnswer() {
        CheckBoxPreference rag = open(null).findPreference("search_settings_ai_rag");

        // Declined: the permission is marked refused and the switch stays off.
        rag.performClick();
        // getLatestDialog returns the dialog shown most recently, here the prompt that the click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the button posted before the dialog and the stored
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(SearchPrefs.isLocalRagPermissionOn());
        // Declining stores local_rag_permission_negative as true. The test reads it straight from
        // the shared preferences, since the assertion above only shows the permission is off.
        assertTrue(SearchPrefs.getPrefs().getSharedPreferences().getBoolean("local_rag_permission_negative", false));
        assertFalse(rag.isChecked());

        // Allowed: the permission and the switch go on.
        rag.performClick();
        // The second click opens a new prompt, so the latest dialog is fetched again rather than
        // reusing the dismissed one.
        dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SearchPrefs.isLocalRagPermissionOn());
        // Allowing turns on both the permission and local_rag_setting_switch, and the box shows
        // checked.
        assertTrue(SearchPrefs.getSwitch("local_rag_setting_switch", false));
        assertTrue(rag.isChecked());
    }
}
