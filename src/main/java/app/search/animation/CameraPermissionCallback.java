/*
 * Handles the camera permission result by opening image search if the permission is now held.
 * Otherwise it shows a permission dialog, but only when the rationale flag is set.
 */
package app.search.animation;

import android.Manifest;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.mi.appfinder.ui.globalsearch.SearchContainerView;

import app.dispatch2.AppUtils;
import app.permission2.PermissionResultListener;

public final class CameraPermissionCallback implements PermissionResultListener {
    public final SearchContainerView view;
    public final Context context;

    public CameraPermissionCallback(SearchContainerView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public final void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean shouldShowRationale) {
        // Re-checks the live permission instead of reading grantResults; 0 equals
        // PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == 0) {
            int i = SearchContainerView.ZERO_VALUE;
            view.openImageSearch();
        } else if (shouldShowRationale) {
            AppUtils.showPermissionDialog(context, Manifest.permission.CAMERA);
        }
    }
}
