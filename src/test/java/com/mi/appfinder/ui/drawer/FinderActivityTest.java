package com.mi.appfinder.ui.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.dispatch4.BranchState;
import app.finder.FinderAppsTest;
import app.finder.SearchEngine;
import app.finder4.FinderSdkManager;
import app.search.config2.SearchPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.mi.appfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The finder screen: the guide video shown on a first open stops when the screen is hidden, and a
 * launcher intent that asks for focus (delivered to the open screen, as the system does: pause,
 * onNewIntent, resume) puts the focus back in the search box. Opened with apps installed, it lists
 * them; a touch on the search box focuses it, and what is typed keeps only the apps whose names match, and apps installed or removed while it
 * is open are found or gone.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderActivityTest {
    @Test
    public void stopHaltsGuideVideo() {
        SearchPrefs.getPrefs().putBoolean("remote_miuihome_support_0x10001", true);
        ActivityController<FinderActivity> controller = Robolectric.buildActivity(FinderActivity.class).create().start();
        VideoView video = controller.get().videoHolder.stateController.videoView;
        assertTrue(controller.get().videoHolder.stateController.guideDialog.isShowing());

        controller.stop();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void newIntentAskingFocusFocusesSearchBox() {
        SearchPrefs.getPrefs().putBoolean("remote_miuihome_support_0x10001", true);
        ActivityController<FinderActivity> controller = Robolectric.buildActivity(FinderActivity.class).setup();
        FinderActivity activity = controller.get();
        EditText searchBox = activity.searchLayout.getEditText();
        ShadowLooper.idleMainLooper();

        activity.iconView.requestFocus();
        controller.pause().newIntent(new Intent(activity, FinderActivity.class)).resume();
        ShadowLooper.idleMainLooper();
        assertFalse(searchBox.hasFocus());

        controller.pause().newIntent(new Intent(activity, FinderActivity.class).putExtra("key_focus", true)).resume();
        ShadowLooper.idleMainLooper();
        assertTrue(searchBox.hasFocus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedNamesListMatchingAppsAndInstalledAppsArrive() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start loads the apps; these are installed after it, each with its broadcast.
        waitFor(() -> FinderSdkManager.initialized && SearchEngine.getInstance(app).engine.isLoaded());
        install(app, "com.example.maps", "Maps");
        install(app, "com.example.mail", "Mail");
        install(app, "com.example.calc", "Calculator");
        FinderActivity activity = Robolectric.buildActivity(FinderActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View list = activity.findViewById(R.id.search_list);
        View emptyPane = activity.findViewById(R.id.search_list_container);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Maps", "Mail", "Calculator"), rows(list));
        List<ImageView> icons = new ArrayList<>();
        collect(list, R.id.finder_entry_icon, icons);
        waitFor(() -> icons.stream().allMatch(icon -> icon.getDrawable() instanceof BitmapDrawable));
        assertTrue(icons.stream().allMatch(icon -> icon.getDrawable() instanceof BitmapDrawable));
        EditText searchBox = activity.searchLayout.getEditText();
        activity.iconView.requestFocus();
        tap(activity, searchBox);
        assertTrue(searchBox.hasFocus());

        assertEquals(Arrays.asList("Maps", "Mail"), typed(activity, "m", list, 2));
        // The next letter, as the keyboard commits it after the "m", keeps the same matches on screen.
        searchBox.setSelection(1);
        searchBox.onCreateInputConnection(new EditorInfo()).commitText("a", 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Maps", "Mail"), rows(list));
        assertEquals(Arrays.asList("Calculator"), typed(activity, "calc", list, 1));
        typed(activity, "zzzz", list, 0);
        waitFor(() -> emptyPane.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, emptyPane.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        install(app, "com.example.music", "Music");
        assertEquals(Arrays.asList("Music"), typed(activity, "mu", list, 1));
        typed(activity, "ma", list, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        waitFor(() -> rows(list).size() == 1);
        assertEquals(Arrays.asList("Mail"), rows(list));
        assertEquals(Arrays.asList("Mail", "Music"), typed(activity, "m", list, 2));
    }

    /** Installs an app while the app runs, with the system's package-added broadcast. */
    private static void install(Application app, String pkg, String label) {
        FinderAppsTest.install(app, pkg, label);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /** Touches the view at its centre on screen, as a finger does: down and up through the activity's window. */
    public static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Types the query into the search box and waits for the list to show that many apps. */
    private static List<String> typed(FinderActivity activity, String query, View list, int count) throws InterruptedException {
        activity.searchLayout.getEditText().setText(query);
        waitFor(() -> rows(list).size() == count && activity.videoHolder.getState2() != BranchState.LOADING_STATE);
        return rows(list);
    }

    /** The app names the list shows, top row first. */
    private static List<String> rows(View list) {
        List<TextView> titles = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            collect(list, R.id.finder_entry_title, titles);
        }
        List<String> names = new ArrayList<>();
        titles.forEach(title -> names.add(title.getText().toString()));
        return names;
    }

    private static <T extends View> void collect(View view, int id, List<T> found) {
        if (view.getId() == id) {
            found.add((T) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
