/*
 * Starts the settings screen through create, start and resume so its receivers are live. Each
 * broadcast is followed by idling the main looper before asserting.
 */
package app.dispatch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mi.appfinder.ui.globalsearch.settings.SettingsActivity;

import java.util.Locale;

import locale.LocaleState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's receivers: ActionReceiver (locale change) and SystemEventReceiver (close dialogs). */
@RunWith(RobolectricTestRunner.class)
public class ActivityReceiversTest {
    @Test
    public void localeChangeResetsTheLocaleAndLockClosesTheScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The first read under French gives the value that the broadcast must later move to
        // German.
        Locale.setDefault(Locale.FRANCE);
        assertEquals(Locale.FRANCE, LocaleState.get());
        Locale.setDefault(Locale.GERMANY);
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.GERMANY, LocaleState.get());

        // Of the two reasons tried, homekey leaves the screen open and lock finishes it.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
