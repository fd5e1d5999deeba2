/*
 * Checks the debug screen against the shared search prefs. One test seeds an int under a key,
 * types that key and a padded value, and reads the stored int back. The other seeds the mock flag,
 * checks both switches, clicks each one, and reads the stored flags and the network base url.
 */
package com.mi.appfinder.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import app.search.config2.SearchPrefs;
import network.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Debug screen: a typed key and value are written with the type already stored under the key. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Test
    public void writesTypedValueUnderExistingKey() {
        // Seeding an int under the key is what tells the screen to parse the typed text as an int;
        // " 5 " with spaces must become 5.
        SearchPrefs.getPrefs().putInt(1, "debug_count");
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_debug_key)).setText("debug_count");
        ((EditText) activity.findViewById(R.id.et_debug_value)).setText(" 5 ");
        activity.findViewById(R.id.btn_debug).performClick();
        // The write can be posted, so idling runs it before the read.
        ShadowLooper.idleMainLooper();
        assertEquals(5, ((SharedPreferences) SearchPrefs.getPrefs().payload).getInt("debug_count", 0));
    }

    /** The sandbox and mock switches show their stored flags; a change is stored, and mock off applies the stored sandbox host. */
    @Test
    public void switchesShowAndStoreFlags() {
        SearchPrefs.getPrefs().putBoolean("use_mock_mode", true);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        CheckBox sandbox = activity.findViewById(R.id.checkbox_sandbox_mode);
        CheckBox mock = activity.findViewById(R.id.checkbox_use_mock_mode);
        assertTrue(mock.isChecked());
        assertFalse(sandbox.isChecked());

        // The sandbox switch starts unchecked, so this click turns it on.
        sandbox.performClick();
        assertTrue(SearchPrefs.isSandboxMode());
        mock.performClick();
        assertFalse(((SharedPreferences) SearchPrefs.getPrefs().payload).getBoolean("use_mock_mode", true));
        // The url is also the assertion's message, so a failure shows the url.
        assertTrue(RetrofitHelper.baseUrl, RetrofitHelper.baseUrl.startsWith("https://sandbox."));
    }
}
