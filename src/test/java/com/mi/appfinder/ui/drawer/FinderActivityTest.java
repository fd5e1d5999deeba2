package com.mi.appfinder.ui.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import app.search.config2.SearchPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The finder screen: the guide video shown on a first open stops when the screen is hidden, and a
 * launcher intent that asks for focus (delivered to the open screen, as the system does: pause,
 * onNewIntent, resume) puts the focus back in the search box.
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
}
