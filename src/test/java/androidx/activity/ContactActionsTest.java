/*
 * Runs both store calls twice around a package install: first against Robolectric's bare package
 * manager, then after registering an activity that accepts smsto SENDTO intents. The assertions
 * read the store's own SharedPreferences, so they check what was written, not what the calls
 * return.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.search5.DefaultPackages;
import app.search5.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The search's contact rows: the default SMS action and the WhatsApp action, stored once resolved. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {
    @Test
    public void storesTheSmsFallbackAndTheInstalledWhatsApp() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore store = new PrefsStore(app, new DefaultPackages(app));
        SharedPreferences prefs = store.getPrefs();

        x_2.storeSmsAction(app, store, new DefaultPackages(app));
        x_2.storeWhatsAppAction(app, store);
        // With nothing extra installed, the SMS package is com.android.contacts and neither
        // component key is written, so both reads get the null default.
        assertEquals("com.android.contacts", prefs.getString("contact_actions_sms_package", null));
        assertNull(prefs.getString("contact_actions_sms_component", null));
        assertNull(prefs.getString("contact_actions_whatsapp_component", null));

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Installs the com.whatsapp package so the second pass has a package to find.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        pm.installPackage(whatsApp);
        ActivityInfo conversation = pm.addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
        // The same icon value is appended to the expected icon URI below, which ties the stored
        // URI to this activity's icon field.
        conversation.icon = 0x7f080001;
        pm.addOrUpdateActivity(conversation);
        // SENDTO with the default category and the smsto scheme is the intent the Conversation
        // activity must answer for the second pass to store it.
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("smsto");
        pm.addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"), sendTo);

        // The same call, run again after the install, now stores the short flattened component
        // (package/.Class) and an android.resource URI built from the package and the icon.
        x_2.storeWhatsAppAction(app, store);
        assertEquals("com.whatsapp/.Conversation", prefs.getString("contact_actions_whatsapp_component", null));
        assertEquals("android.resource://com.whatsapp/" + 0x7f080001,
                prefs.getString("contact_actions_whatsapp_icon_uri", null));
    }
}
