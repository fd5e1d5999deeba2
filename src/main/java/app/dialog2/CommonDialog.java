/*
 * Full-screen dialog with a transparent background that draws under the system bars and matches
 * bar icon appearance to dark mode. Back presses, through both the legacy key path and the API 33+
 * back callback, go to the single backListener action. Content is wrapped in a match-parent
 * FrameLayout before being set. dismiss swallows any exception from the platform and logs it, and
 * regaining window focus re-runs the guide controller's video setup.
 */
package app.dialog2;

import viewcompat.ViewCompatHelper;
import viewcompat.ViewCompatHolder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.window.OnBackInvokedDispatcher;

import app.dispatch4.GuideAction;
import app.dispatch4.GuideStateController;
import app.image.ImageUtils;

import com.google.firebase.components.MultiKindInsetsListener;

import logging.Logger;

import java.util.WeakHashMap;

public final class CommonDialog extends Dialog {
    /**
     * Supplies cancelAction, which is read on every window focus change.
     */
    public final DialogParams controller;
    /**
     * The caller's view, kept without the FrameLayout wrapper that setContentView adds.
     */
    public View contentView;

    /**
     * Set only in onCreate on API 33 and above; stays null on older releases.
     */
    public OnBackInvokedDispatcher backDispatcher;

    /**
     * Shared by onBackPressed and DialogBackCallback; while it is null, back presses do nothing.
     */
    public GuideAction backListener;

    @Override
    public final void setContentView(int layoutResId) {
        // Inflating with a null parent drops the root's own layout params; the wrapper in
        // setContentView(View) supplies match-parent params instead.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, null));
    }

    @Override
    public final void setContentView(View view) {
        this.contentView = view;
        // The match-parent FrameLayout lets the content fill the full-screen window set up in
        // onCreate.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.measure(-1, -1);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        super.setContentView(frameLayout);
    }

    public CommonDialog(Activity activity, int themeResId, DialogParams dialogParams) {
        super(activity, themeResId);
        this.controller = dialogParams;
    }

    @Override
    public final void dismiss() {
        String str;
        try {
            // Any exception from the platform dismiss is caught and never rethrown; the branches
            // below only choose how it is logged.
            super.dismiss();
        } catch (Exception e) {
            Activity ownerActivity = getOwnerActivity();
            if (ownerActivity == null) {
                str = "OwnerActivity == null ";
            } else {
                if (ownerActivity.isFinishing()) {
                    str = "OwnerActivity isFinishing()!(2)";
                } else if (ownerActivity.isDestroyed()) {
                    str = "OwnerActivity isDestroyed()!(3)";
                } else if (!ownerActivity.getWindow().getDecorView().isAttachedToWindow()) {
                    str = "OwnerActivity is not attached to window!(4)";
                } else {
                    str = "";
                }
            }
            // This check runs last, so a detached dialog window overrides any owner-activity
            // reason; for example, a finishing activity with a detached dialog logs reason (5).
            if (getWindow() != null && !getWindow().getDecorView().isAttachedToWindow()) {
                str = "Dialog is not attached to window!(5)";
            }
            // A non-empty reason is logged as a message only; an empty one, where the owner
            // activity and the dialog window both looked live, passes the exception itself to
            // Logger.u.
            if (!TextUtils.isEmpty(str)) {
                String simpleName = CommonDialog.class.getSimpleName();
                if (TextUtils.isEmpty(simpleName)) {
                    simpleName = CommonDialog.class.getName();
                }
                Logger.v("CommonDialog", simpleName + " is trying to dismiss when " + str);
                return;
            }
            Logger.u("CommonDialog", e);
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called, so the legacy back key never dismisses the dialog by
        // itself; only backListener reacts.
        GuideAction guideAction = this.backListener;
        if (guideAction != null) {
            guideAction.execute();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // The transparent background and match-parent layout let the content reach every screen
        // edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // On API 33+ back gestures arrive through the dispatcher, so the same backListener is
        // reached via DialogBackCallback there.
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedDispatcher onBackInvokedDispatcher = getOnBackInvokedDispatcher();
            this.backDispatcher = onBackInvokedDispatcher;
            BackInvokedCompat.register(onBackInvokedDispatcher, new DialogBackCallback(this));
        }
        View decorView = getWindow().getDecorView();
        // Lay out edge to edge; light status and navigation bars unless in dark mode
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (ImageUtils.isDarkMode(getContext())) {
            // Dark mode clears exactly the bits that light mode sets.
            systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setNavigationBarDividerColor(Color.TRANSPARENT);
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Both bars end up transparent in either mode; the navigation bar colour set in each
        // branch is set again here.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // appearance is either 0 or the full mask 24, so dark mode clears every masked appearance
        // bit and light mode sets them all, matching the legacy flags above.
        if (Build.VERSION.SDK_INT >= 34) {
            int appearance = ImageUtils.isDarkMode(getContext()) ? 0 : 24;
            WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsAppearance(appearance, 24);
            }
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
        // Attaches an insets listener to the view with this resource id, looked up in the dialog's
        // content.
        View findViewById = findViewById(2131428605);
        MultiKindInsetsListener dispatchAdapter = new MultiKindInsetsListener(26);
        WeakHashMap weakHashMap = ViewCompatHolder.viewMap;
        ViewCompatHelper.setOnApplyInsetsListener(findViewById, dispatchAdapter);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach the guide controller only through cancelAction; with none set,
        // nothing happens.
        GuideAction guideAction = this.controller.cancelAction;
        if (guideAction != null) {
            // Both action values behave the same: on regaining focus, setupVideo runs on guideView
            // if a video view exists; losing focus does nothing further.
            switch (guideAction.action) {
                case 0:
                    GuideStateController guideStateController = guideAction.controller;
                    if (hasFocus) {
                        if (guideStateController.videoView != null) {
                            guideStateController.setupVideo(guideStateController.guideView);
                            return;
                        }
                        return;
                    }
                    guideStateController.getClass();
                    return;
                default:
                    GuideStateController guideStateController2 = guideAction.controller;
                    if (hasFocus) {
                        if (guideStateController2.videoView != null) {
                            guideStateController2.setupVideo(guideStateController2.guideView);
                            return;
                        }
                        return;
                    }
                    guideStateController2.getClass();
                    return;
            }
        }
    }
}
