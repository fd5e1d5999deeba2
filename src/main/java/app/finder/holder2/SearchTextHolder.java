/*
 * Binds a suggested search phrase into a single text view. The bound entity is stored on the
 * holder, and when the activity is still alive the title is cached as a String and shown.
 */
package app.finder.holder2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util2.CommonUtils;

import com.mi.appfinder.common.bean.FinderEntity;

public final class SearchTextHolder extends BaseItemHolder {
  public TextView titleView;
  public com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener preloader;

  public FinderEntity entity;
  public String title;
  public Context context;
  public View containerView;

  public SearchTextHolder(View itemView) {
    super(itemView);
  }

  @Override
  public final void bindData(Object data) {
    FinderEntity item = (FinderEntity) data;
    if (item != null) {
      // The entity is recorded before the destroyed check, so it is updated even when title and
      // text are not.
      this.entity = item;
      if (CommonUtils.isActivityDestroyed(context)) {
        return;
      }
      // This throws if the entity's title is null.
      title = item.title.toString();
      titleView.setText(item.title);
    }
  }

}
