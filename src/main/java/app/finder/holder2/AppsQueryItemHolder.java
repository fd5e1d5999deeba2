/*
 * Binds one app result into an icon and title row. It logs the item, clears the icon, and stops
 * early if the hosting activity is gone. Otherwise it loads the icon, sets the title, reports the
 * container view for tracking, sets the ad badge and copies the title into the root's content
 * description.
 */
package app.finder.holder2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.finder4.FinderSdkManager;
import app.util2.CommonUtils;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.view.RoundedImageView;

import logging.Logger;

public final class AppsQueryItemHolder extends BaseItemHolder {

    public View container;
    public RoundedImageView iconView;
    public TextView titleView;
    public Context context;
    public ConstraintLayout rootLayout;

    public AppsQueryItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bindData(Object o) {
        FinderEntity item = (FinderEntity) o;
        if (item != null) {
            Logger.debug("AppsQueryItemHolder", "QueryAppsItemHolder onBindData: " + item.packageName + "  " + item.title);
            Log.i("AppsQueryItemHolder", "QueryAppsItemHolder updateView: " + item.packageName + "  " + item.title);

            iconView.setImageDrawable(null);
            // After an early return the icon stays cleared but the title, badge and tracking keep
            // the previous item's values.
            if (CommonUtils.isActivityDestroyed(context)) {
                return;

            } else {
                FinderSdkManager.loadImage2(iconView, item);
            }
            titleView.setText(item.title);
            FinderSdkManager.trackEntityView(getItemViewType(), container, item);
            // The badge follows isAd on every bind, so a recycled holder drops a stale badge.
            iconView.setShowBadge(item.isAd());
            // The description matches the visible title so accessibility services read the app
            // name.
            rootLayout.setContentDescription(item.title);
        }
    }


}
