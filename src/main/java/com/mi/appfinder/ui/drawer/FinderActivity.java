/*
 * Hosts the finder screen and ties its lifecycle to a video guide reached through videoHolder.
 * Creation and resume work run in task objects timed by cold-start measurement. Stop halts
 * playback and restart starts it again. Destroy releases the player, closes a tagged dialog
 * fragment if it is showing and unregisters the receiver. New intents replace the stored intent
 * and update the focus flag and column count, and applyWindowStyle performs the base onCreate and
 * colours the system bars to suit the night mode.
 */
package com.mi.appfinder.ui.drawer;

import app.dispatch3.SystemEventReceiver;

import app.search.util.AppSearchUtils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import app.dispatch4.GuideStateController;
import app.finder4.FinderStateManager;
import app.activity2.BaseActivity;
import app.perf.PerformanceTracker;
import app.finder.task2.FinderTask;

import com.mi.appfinder.ui.drawer.search.AppsSearchContainerLayout;

import logging.Logger;

public class FinderActivity extends BaseActivity {
    public AppsSearchContainerLayout mainSearchLayout;
    public AppsSearchContainerLayout searchLayout;
    public SystemEventReceiver receiver;
    /**
     * May be null; each lifecycle method here checks it and its stateController before using them.
     */
    public FinderStateManager videoHolder;
    public ImageView iconView;

    public static final int DEFAULT_INDEX = 0;
    public static final int DEFAULT_TYPE = 0;
    /**
     * Set from the "key_focus" extra each time readIntentExtras runs; false when the extra is
     * absent.
     */
    public boolean focusRequested = false;
    /**
     * Holds only 4 or 5; see readIntentExtras.
     */
    public int spanCount = 4;

    @Override
    public final void onCreate(final Bundle bundle) {
        // super.onCreate is not called directly here; within this class, applyWindowStyle is the
        // method that calls it.
        PerformanceTracker.measureColdStart("activity_create",
                "FinderActivity", () -> (Boolean) new FinderTask(0, this, bundle).invoke());
    }

    @Override
    public final void onResume() {
        super.onResume();
        PerformanceTracker.measureColdStart("activity_resume",
                "FinderActivity", () -> (Boolean) new app.finder.task.FinderTask(this, 20).invoke());
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each link in the holder, controller and view chain may be null, so playback stops only
        // when all three exist.
        if (videoHolder != null) {
            GuideStateController stateController = videoHolder.stateController;
            if (stateController != null) {
                VideoView videoView = stateController.videoView;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("FinderActivity", "onNewIntent()");
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        readIntentExtras(intent);
    }

    public final void readIntentExtras(Intent intent) {
        this.focusRequested = intent.getBooleanExtra("key_focus", false);
        // dark mode and background extras are read but not applied
        intent.getIntExtra("key_dark", -1);
        intent.getIntExtra("key_background", -1);
        // Any value other than 5, such as 3 or 6, gives 4, and a missing extra gives the default
        // of 4.
        int spanCountMark = intent.getIntExtra("key_span", 4);
        this.spanCount = spanCountMark == 5 ? 5 : 4;
    }

    public final void applyWindowStyle(Bundle bundle) {
        // The base onCreate runs here, so this method stands in for the super call that onCreate
        // makes no direct call to.
        super.onCreate(bundle);
        // Passing false lets content be laid out behind the status and navigation bars.
        AppSearchUtils.setDecorFitsSystemWindowsCompat(getWindow(), false);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colors set
        // below to take effect; translucent status is cleared so the color is not overridden.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int visibility = window.getDecorView().getSystemUiVisibility();
        // The light status bar and light navigation bar flags are cleared in dark mode and set
        // otherwise, so bar icons stay readable on the bar color.
        int config = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int uiVisibility = config == Configuration.UI_MODE_NIGHT_YES ? visibility & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.setStatusBarColor(getColor(R.color.white_80_transparent));
        window.setNavigationBarColor(getColor(R.color.white_80_transparent));
        // The flags are read from and written back to the decor view, so other visibility bits
        // already set are kept.
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Logger.info("FinderActivity", "onRestart: focus:" + focusRequested);
        // Starts the video again after onStop halted it with stopPlayback.
        if (this.videoHolder != null && videoHolder.stateController != null) {
            videoHolder.stateController.startVideo();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.info("FinderActivity", "onDestroy");

        if (videoHolder != null) {
            if (videoHolder.stateController != null) {
                // After release, the controller's reference to the video view is cleared.
                videoHolder.stateController.release();
                videoHolder.stateController.videoView = null;
            }
            // Uses the fragment manager of the activity held by videoHolder, which is not
            // necessarily this one.
            FragmentManager fragmentManager = videoHolder.activity.getFragmentManager();
            if (fragmentManager != null) {
                Fragment findFragmentByTag = fragmentManager.findFragmentByTag("BranchDeepViewFragment");
                if (findFragmentByTag != null && (findFragmentByTag instanceof DialogFragment)) {
                    DialogFragment dialogFragment = (DialogFragment) findFragmentByTag;
                    // Dismisses only when the dialog exists and is on screen; a dialog that is
                    // hidden or not yet created is left alone.
                    if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                        dialogFragment.dismiss();
                    }
                }
            }
        }

        // Unregisters only a receiver that was set; a null receiver is skipped.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
