/*
 * Common activity base that puts the app's package name on every intent it starts, makes the
 * status and navigation bars translucent, and listens for region and locale broadcasts. onCreate
 * registers the region receiver and creates the permission helper, and onDestroy unregisters the
 * receiver. Permission results reach the helper before super. onResume checks multi-window mode by
 * reflection and posts work to the main thread when it is on. onStart refreshes the task
 * description shown in recents.
 */
package app.activity2;

import app.adapter.extras.AppHelper;
import app.dispatch3.ActionReceiver;
import app.executor.AppFinderExecutors;
import app.finder.dispatch.DispatchRunnable;
import app.permission.PermissionHelper;
import app.permission2.PermissionHandler;
import app.permission2.PermissionHost;
import app.reflect.ReflectionCache;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import miuix.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity implements PermissionHost {

    /**
     * Final and true, so initImmersionBar always applies its window changes here, unlike the
     * settable flag in SimpleBaseActivity.
     */
    public final boolean immersiveEnabled = true;
    public ActionReceiver regionReceiver;
    public PermissionHelper permissionHelper;

    /** @noinspection deprecation*/
    @Override
    public final void startActivity(Intent intent) {
        // Each start overload is final and goes through addAppIdExtra before reaching the
        // framework, so any non-null intent started through these methods leaves with the extra
        // set.
        addAppIdExtra(intent);
        super.startActivity(intent);
    }

    /** @noinspection deprecation*/
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        addAppIdExtra(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /** @noinspection deprecation*/
    @Override
    public final void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        addAppIdExtra(intent);
        super.startActivityFromChild(child, intent, requestCode);
    }

    /** @noinspection deprecation*/
    @Override
    public final boolean startActivityIfNeeded(Intent intent, int requestCode) {
        addAppIdExtra(intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public final void startActivity(Intent intent, Bundle options) {
        addAppIdExtra(intent);
        super.startActivity(intent, options);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        addAppIdExtra(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public final void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        addAppIdExtra(intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public final boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        addAppIdExtra(intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Uses the key of android.provider.Browser.EXTRA_APPLICATION_ID. A null intent is skipped, and
     * a value the caller already put under that key is kept rather than overwritten.
     */
    public final void addAppIdExtra(Intent intent) {
        if (intent != null && !intent.hasExtra("com.android.browser.application_id")) {
            intent.putExtra("com.android.browser.application_id", getPackageName());
        }
    }

    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super, so the window already holds the new content when the bar styling is
        // applied; every setContentView overload does the same.
        this.initImmersionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.initImmersionBar();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.initImmersionBar();
    }

    public final void initImmersionBar() {
        if (this.immersiveEnabled) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            AppHelper.applyStatusBarStyle(this, true);
            this.getWindow();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Any exception thrown while dispatching the touch is swallowed, and the event is then
        // reported as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Plays only the long-press haptic; it adds no menu items and does not call super.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Region changes and locale changes both reach regionReceiver. The exported flag lets
        // broadcasts from outside the app be delivered as well.
        IntentFilter filter = new IntentFilter();
        filter.addAction("miui.intent.action.MIUI_REGION_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        this.regionReceiver = new ActionReceiver(4);
        this.registerReceiver(this.regionReceiver, filter, Context.RECEIVER_EXPORTED);

        // Created after super.onCreate. Until this line runs, getPermissionHandler returns null
        // and permission results fall through to super.
        this.permissionHelper = new PermissionHelper(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        AppHelper.clearStatusBarTint(this.getWindow());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate assigned the receiver.
        if (this.regionReceiver != null) {
            this.unregisterReceiver(this.regionReceiver);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper sees results first. Super gets them only when there is no helper or when the
        // helper returns false.
        if (this.permissionHelper == null || !this.permissionHelper.handleRequestResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final PermissionHandler getPermissionHandler() {
        return this.permissionHelper;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stays false when the lookup or the call fails, so any error skips the multi-window
        // branch.
        boolean isMultiWindow = false;
        try {
            // Resolved reflectively and cached for later calls.
            if (ReflectionCache.isInMultiWindowModeMethod == null) {
                // A null parameter-type array selects the no-argument method. The static cache is
                // shared by every activity, so a successful lookup is done once per process.
                ReflectionCache.isInMultiWindowModeMethod =
                        Activity.class.getDeclaredMethod("isInMultiWindowMode", (Class<?>[]) null);
            }
            isMultiWindow = (Boolean) ReflectionCache.isInMultiWindowModeMethod.invoke(this, (Object[]) null);
        } catch (Exception ignored) {
        }

        if (isMultiWindow) {
            AppFinderExecutors.mainThreadExecutor.execute(
                    new DispatchRunnable(this, 24)
            );
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so the label and icon of the recents entry are set again each time
        // the activity returns to the foreground, and the icon bitmap is decoded again each time.
        this.setTaskDescription(
                new ActivityManager.TaskDescription(
                        this.getResources().getString(2131951830),
                        BitmapFactory.decodeResource(this.getResources(), 2131231116)
                )
        );
    }
}
