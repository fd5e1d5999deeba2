/*
 * Binds one entity into a circular icon. It clears the old image, starts loading the new one,
 * reports the view for tracking, and uses the title as the icon's spoken description.
 */
package app.finder.holder2;

import android.view.View;

import app.finder4.FinderSdkManager;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.view.CircleImageView;

public final class CircleIconHolder extends BaseItemHolder {
  public CircleImageView iconView;


  public CircleIconHolder(View itemView) {
    super(itemView);
  }

  @Override
  public final void bindData(Object data) {
    FinderEntity item = (FinderEntity) data;
    if (item != null) {
      iconView.setImageDrawable(null);
      FinderSdkManager.loadImage2(iconView, item);
      FinderSdkManager.trackEntityView(getItemViewType(), itemView, item);
      // Without a visible label, the content description is what accessibility services announce
      // for the icon.
      iconView.setContentDescription(item.title);
    }
  }


}
