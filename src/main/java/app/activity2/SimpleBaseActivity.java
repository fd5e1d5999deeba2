/*
 * A lighter activity base with the same bar styling, region and locale receiver and permission
 * routing as BaseActivity. It has no intent extra, touch guard, multi-window check or task
 * description. onCreate registers the receiver and builds the permission helper, onDestroy
 * unregisters the receiver, and permission results reach the helper before super.
 */
package app.activity2;

import app.adapter.extras.AppHelper;
import app.dispatch3.ActionReceiver;
import app.permission.PermissionHelper;
import app.permission2.PermissionHandler;
import app.permission2.PermissionHost;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import miuix.appcompat.app.AppCompatActivity;

public abstract class SimpleBaseActivity extends AppCompatActivity implements PermissionHost {

    /**
     * Defaults to false, so initImmersionBar changes nothing unless a subclass sets this before
     * calling setContentView.
     */
    public boolean immersiveEnabled;
    public ActionReceiver regionReceiver;
    public PermissionHelper permissionHelper;

    @Override
    public final void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Styling is applied after super so the window already holds the content; each
        // setContentView overload ends this way.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("miui.intent.action.MIUI_REGION_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        this.regionReceiver = new ActionReceiver(5);
        this.registerReceiver(this.regionReceiver, filter, Context.RECEIVER_EXPORTED);

        // Assigned after the receiver is registered. Before this point getPermissionHandler
        // returns null and permission results go straight to super.
        this.permissionHelper = new PermissionHelper(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        AppHelper.clearStatusBarTint(this.getWindow());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onCreate never set the receiver.
        if (this.regionReceiver != null) {
            this.unregisterReceiver(this.regionReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Not final here, unlike in BaseActivity, so a subclass may intercept results before the
        // helper sees them.
        if (this.permissionHelper == null || !this.permissionHelper.handleRequestResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final PermissionHandler getPermissionHandler() {
        return this.permissionHelper;
    }
}
