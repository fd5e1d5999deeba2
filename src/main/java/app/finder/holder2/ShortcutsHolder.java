/*
 * Binds one app or shortcut entity into an icon and title row for one of three variants chosen by
 * type. Each variant logs the item, clears the icon, and returns early if the activity is
 * destroyed. Otherwise it loads the icon, sets the title, sets the ad badge and reports
 * containerView for exposure tracking. The variants differ in log tag and in the order of these
 * steps.
 */
package app.finder.holder2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.finder4.FinderSdkManager;
import app.util2.CommonUtils;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.view.RoundedImageView;

public final class ShortcutsHolder extends BaseItemHolder {
  public View containerView;
  public Context context;
  public RoundedImageView iconView;
  public TextView titleView;
  public final int type;

  public ShortcutsHolder(View itemView, int type) {
    super(itemView);
    this.type = type;
  }

  @Override
  public final void bindData(Object data) {
    FinderEntity item = null;
    switch (type) {
      case 0:
        item = (FinderEntity) data;
        if (item != null) {
          Log.e("ShortcutsQueryItemHolder", "ShortcutsQueryItemHolder updateView: " + item.packageName + "  " + item.title);
          iconView.setImageDrawable(null);
          // An early return here leaves the icon cleared and the rest of the row showing the
          // previous item.
          if (CommonUtils.isActivityDestroyed(context)) {
            return;
          } else {
            FinderSdkManager.loadImage2(iconView, item);
          }
          titleView.setText(item.title);
          FinderSdkManager.trackEntityView(getItemViewType(), containerView, item);
          // In type 0 the badge is set last; types 1 and default set it before the title and
          // image.
          iconView.setShowBadge(item.isAd());
        }
        return;

      case 1:
        item = (FinderEntity) data;
        if (item != null) {
          Log.e("ZeroAppsItemHolder", "ZeroAppsItemHolder onBindData: pkg:" + item.packageName + "; title:" + item.title);
          iconView.setImageDrawable(null);
          if (CommonUtils.isActivityDestroyed(context)) {
            return;
          }
          iconView.setShowBadge(item.isAd());
          titleView.setText(item.title);
          FinderSdkManager.loadImage2(iconView, item);
          FinderSdkManager.trackEntityView(getItemViewType(), containerView, item);
        }
        return;

      // Any type other than 0 or 1 ends up here, not just one value.
      default:
        item = (FinderEntity) data;
        if (item != null) {
          Log.e("ZeroShortcutItemHolder", "ZeroShortcutItemHolder onBindData: pkg:" + item.packageName + "; title:" + item.title);
          iconView.setImageDrawable(null);
          if (CommonUtils.isActivityDestroyed(context)) {
            return;
          }
          iconView.setShowBadge(item.isAd());
          titleView.setText(item.title);
          FinderSdkManager.loadImage2(iconView, item);
          FinderSdkManager.trackEntityView(getItemViewType(), containerView, item);
        }
        return;
    }

  }


}
