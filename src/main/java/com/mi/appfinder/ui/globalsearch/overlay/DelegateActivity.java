/*
 * Runs a blank, short-lived activity that acts on a request held in its static fields. It starts
 * an activity for a result, starts one if needed, or asks for permissions, then hands the outcome
 * to the static listener or callback and finishes. onCreate reads pendingAction and the related
 * fields. onDestroy clears them, but only once some onCreate has got past the null-action check. A
 * touch down, a FinishEvent, a delivered result, or a resume with nothing waiting closes it.
 */
package com.mi.appfinder.ui.globalsearch.overlay;

import app.ads2.MediationComponent;

import app.finder5.FinderHolder;

import app.search.base.SearchSession;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.CMPLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.Logger;

import delegate.ActivityResultListener;
import delegate.FinishEvent;
import delegate.PermissionCallback;

import app.overlay.OverlayManager;

public class DelegateActivity extends Activity {

    /**
     * Static, so they outlive any one instance; onDestroy sets them back to null.
     */
    public static ActivityResultListener resultListener;
    public static PermissionCallback permissionCallback;
    public static String pendingAction;
    public static Intent pendingIntent;
    public static int requestCode;
    public static String[] pendingPermissions;
    /**
     * Set at the end of onCreate, even after a caught exception, but not when pendingAction is
     * null; onDestroy skips its clean-up until this is true.
     */
    public static boolean initialized;
    public static Handler delayHandler;
    /**
     * Raised in each onCreate, lowered in onDestroy once initialized is true but never below zero,
     * and reset to 0 on a FinishEvent.
     */
    public static int launchCount = 0;

    /**
     * When set, the for_activity_if_need path inits the CMP library without a dialog if the
     * current session is a MediationComponent, then clears the flag either way.
     */
    public static boolean cmpInitPending = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout v = new FrameLayout(this);
        this.setContentView(v);
        launchCount++;

        SearchOverlayWindow win = (SearchOverlayWindow) OverlayManager.getInstance().overlayWindow;
        if (win != null) {
            getTaskId();
        }

        // Registered before any early return, so the unconditional unregister in onDestroy always
        // has a matching register.
        EventBus.getDefault().register(this);

        if (pendingAction == null){
            return;
        }

        try {
            if ("for_activity_result".equals(pendingAction)) {
                if (pendingIntent != null) {
                    pendingIntent.putExtra("path", "DelegateActivity");
                    this.startActivityForResult(pendingIntent, requestCode);
                }
            } else if ("for_activity_if_need".equals(pendingAction)) {
                this.startActivityIfNeeded(pendingIntent, requestCode);
                if (cmpInitPending) {
                    SearchSession session = FinderHolder.instance.getSession();
                    if (session instanceof MediationComponent) {
                        Logger.i("MediationComponent", "CMP init");
                        CMPLib.initCMPWithoutDialog(this);
                    }
                    cmpInitPending = false;
                }
            } else if ("for_permission_result".equals(pendingAction)) {
                if (pendingPermissions != null) {
                    // For example, with two permissions where only the second needs no rationale,
                    // the loop ends true and the request is sent. The request is skipped only when
                    // every permission needs a rationale.
                    boolean canRequestPermission = false;
                    // True as soon as any permission needs no rationale.
                    for (String permission : pendingPermissions) {
                        canRequestPermission = canRequestPermission || !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    }
                    Log.d("DelegateActivity", "canRequestPermission: " + canRequestPermission);
                    if (canRequestPermission) {
                        this.requestPermissions(pendingPermissions, requestCode);
                    } else {
                        if (permissionCallback != null) {
                            // The false flag carries the outcome here; the grant array only
                            // matches the permission count and holds zeros.
                            permissionCallback.onPermissionResult(requestCode, false, pendingPermissions, new int[pendingPermissions.length]);
                        }
                        this.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FATAL", e.getMessage());
            this.finish();
        }
        initialized = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("TJTJ", "DelegateActivity onDestroy");
        EventBus.getDefault().unregister(this);
        if (!initialized) {
            return;
        }
        resultListener = null;
        permissionCallback = null;
        pendingAction = null;
        pendingIntent = null;
        pendingPermissions = null;
        if (launchCount > 0) {
            launchCount--;
        }

        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch down anywhere on the blank content dismisses the activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.finish();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes first, then forwards the result to the static listener if one is still set.
        this.finish();
        if (resultListener != null) {
            resultListener.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.finish();
        if (permissionCallback != null) {
            // Passes true, unlike the no-request path in onCreate, together with the system's
            // grant results.
            permissionCallback.onPermissionResult(requestCode, true, permissions, grantResults);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing is waiting for a result, so the activity closes at once. The first resume with a
        // listener only creates the Handler. Later resumes finish it after 100 ms, and
        // onDestroy removes anything still pending.
        if (resultListener == null && permissionCallback == null) {
            finish();
        } else if (delayHandler == null) {
            delayHandler = new Handler();
        } else {
            delayHandler.postDelayed(this::finish, 100L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent finishEvent) {
        this.finish();
        launchCount = 0;
    }
}
