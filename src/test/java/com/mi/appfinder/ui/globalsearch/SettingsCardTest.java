/*
 * Runs the whole search screen under Robolectric with a fake device-settings content provider. It
 * first marks the privacy guide as done and triggers the app's startup provider, then builds
 * SearchActivity. It polls WorkManager until the unique settings-update work has finished, types a
 * query, and polls the result list until a visible "Wi-Fi" label appears. Finally it clicks that
 * label's nearest clickable ancestor. The static helper shown does the depth-first text lookup
 * that the polling relies on.
 */
package com.mi.appfinder.ui.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.mi.appfinder.settings.UpdateSettingsWorkerTest;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.search.config2.SearchPrefs;

/**
 * Once the privacy terms are agreed, the search screen stores the device's settings (its settings
 * worker); a query of a setting's title shows the settings card with that row, and a tap on the row
 * opens the setting's stored intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class SettingsCardTest {
    // Depth-first search, in child order, for a TextView whose text equals text exactly and which
    // isShown (it and every ancestor visible and attached). Returns the first match or null. A
    // view that is not a ViewGroup gets zero loop rounds, because the instanceof test sits in the
    // loop condition. For example, a hidden "Wi-Fi" label is skipped while a visible one deeper in
    // the tree is returned.
    static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void wifiQueryShowsSettingsRowThatOpensItsIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the flag is written before the activity below reads the
        // preference store.
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false).commit();
        Robolectric.setupContentProvider(UpdateSettingsWorkerTest.DeviceSettings.class, "com.miui.settings");
        // Acquiring a client for this authority makes Robolectric create that provider and run its
        // setup. The client is closed at once because only that side effect is wanted.
        app.getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        SearchContainerView container = Robolectric.buildActivity(SearchActivity.class).setup().get().controller.searchContainer;
        List<WorkInfo> update = null;
        // Polls at most 100 rounds, each advancing the main looper 100 ms and then sleeping 50 ms
        // of real time so work on other threads can progress. It stops once the unique work exists
        // and its first entry is in a finished state.
        for (int i = 0; i < 100 && (update == null || update.isEmpty() || !update.get(0).getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            update = WorkManager.getInstance(app).getWorkInfosForUniqueWork("update_settings_worker").get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, update.get(0).getState());

        // Setting the input text starts the query; the results arrive later, hence the polling
        // below.
        container.searchBar.getInput().setText("wi-fi");
        RecyclerView list = container.searchResultView.recyclerView;
        View title = null;
        for (int i = 0; i < 60 && title == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
            // An exact 1080×2340 measure and layout each round makes the RecyclerView bind views
            // for its current items, so shown can find the row's text.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2340);
            title = shown(list, "Wi-Fi");
        }
        // The adapter must hold at least one card whose source is SETTINGS, not only a visible
        // label that happens to read "Wi-Fi".
        assertTrue(container.searchResultView.getAdapter().items.stream().anyMatch(card -> "SETTINGS".equals(card.source)));
        // The label itself carries no click listener, so the loop walks up the parents to the
        // first view that has one, which is the row.
        View row = title;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();

        // Robolectric records started activities instead of launching them; the next one is the
        // intent the row's click started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", opened.getAction());
    }
}
