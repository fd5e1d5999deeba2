/*
 * Binds one search entity into an icon, title and ad-badge row. It resets the icon, cleans the
 * title text, starts the image load, toggles the badge from the entity's ad state, and reports the
 * view for exposure tracking. A null item leaves the views untouched.
 */
package app.finder.holder2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.finder4.FinderSdkManager;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.view.RoundedImageView;

public final class AppTitleHolder extends BaseItemHolder {
  public RoundedImageView iconView;
  public TextView titleView;
  public ImageView adBadge;

  public AppTitleHolder(View itemView) {
    super(itemView);
  }

  @Override
  public final void bindData(Object data) {
    FinderEntity item = (FinderEntity) data;
    if (item != null) {
      // Cleared so a recycled holder does not show the previous item's icon before loadImage2 sets
      // a new one.
      iconView.setImageDrawable(null);
      CharSequence title = item.title;
      String text = title != null ? title.toString() : "";
      // For example, "Ad · Shop" becomes " Shop". replace drops every occurrence, not only the
      // leading one.
      String shownText = text.startsWith("Ad \u00b7 ") ? text.replace("Ad \u00b7 ", " ") : text;
      titleView.setText(shownText);
      FinderSdkManager.loadImage2(iconView, item);
      // Both branches set visibility so a recycled holder never keeps a badge from an earlier
      // item.
      if (item.adState == 2) {
        adBadge.setVisibility(View.VISIBLE);
      } else {
        adBadge.setVisibility(View.GONE);
      }
      FinderSdkManager.trackEntityView(getItemViewType(), itemView, item);
    }
  }


}
