/*
 * Opens the global search screen in the library session that SearchActivityBranchTest sets up and
 * types a query. It then finds the notes app's row, taps it, and checks both the started activity
 * and a click request recorded by the test server. The server is a static on
 * SearchActivityBranchTest, so this class stops it after the test.
 */
package com.mi.appfinder.ui.globalsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.branch.search.internal.BranchTestProcess;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * In the library's session (as SearchActivityBranchTest starts it), a tap on the library's app row in
 * the global search screen opens the app and sends the row's click link to the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class SearchActivityBranchClickTest {
    @After
    public void stopServer() {
        // An After method runs even when the test fails, so the server is stopped in either case.
        SearchActivityBranchTest.server.stop();
    }

    @Test
    public void clickOnLibraryRowOpensItAndSendsItsClick() throws Exception {
        SearchContainerView container = SearchActivityBranchTest.openWithLibrary();
        SearchActivityBranchTest.type(container, "notes", List.of("org.example.notes"));
        RecyclerView list = container.searchResultView.recyclerView;
        View row = null;
        // Makes up to 20 passes of measure, layout and idle until the label shows; if it never
        // appears, row stays null.
        for (int i = 0; i < 20 && row == null; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2340);
            shadowOf(Looper.getMainLooper()).idle();
            row = SettingsCardTest.shown(list, "org.example.notes.Main"); // Robolectric labels the app by its activity
        }
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.notes", opened.getPackage()); // its launcher activity
        // Waits until any recorded request line starts with "GET /v1/click"; returning null keeps
        // the wait going.
        BranchTestProcess.INSTANCE.await(() -> SearchActivityBranchTest.server.requests().stream().anyMatch(r -> r.startsWith("GET /v1/click")) ? true : null);
    }
}
