package app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStoreOwner;

import app.search.ui.UiController;

import app.permission2.PermissionResultListener;

/**
 * This is what a screen component needs from the activity hosting it: context, intent, window,
 * lifecycle, permission requests and activity starts.
 */
public interface ActivityHost {
    Context getContext();

    Intent getIntent();

    ViewModelStoreOwner getViewModelStore2();

    ComponentName getComponentName();

    Lifecycle getLifecycle();

    View getContentView();

    Window getWindow();

    UiController getPermissionHelper();

    boolean startActivityIfNeeded(Intent intent, int requestCode);

    void startActivityForResult(Intent intent, int requestCode);

    void setAllowSwipe(boolean allow);

    void requestPermissions(String[] permissions, int requestCode, PermissionResultListener listener);

    boolean isFinishing();

    /**
     * Told the user's answer to the guide dialog; the search screens keep their state either way,
     * since without the agreement nothing past the guide starts.
     */
    default void onPrivacyResult(boolean agreed) {
    }
}
