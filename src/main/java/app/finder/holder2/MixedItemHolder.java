/*
 * Binds one entity into an icon, title, description and action row. The layout variant is fixed by
 * the constructor's type. Type 0 fills the description with an app-store average rating for
 * certain entities. Other types show the entity's own description and, for Branch entities, a
 * call-to-action label with its own accessibility delegate. Both variants set the ad badge, load
 * the icon and report the view for exposure tracking.
 */
package app.finder.holder2;

import android.view.View;
import android.widget.TextView;

import app.branch.BranchFinderEntity;
import app.js.coroutine.AccessibilityUtils;
import app.finder4.FinderSdkManager;
import app.ui.AccessibilityDispatcher;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.view.RoundedImageView;

import io.branch.search.ui.BranchEntity;

public final class MixedItemHolder extends BaseItemHolder {
  public RoundedImageView iconView;
  public TextView titleView;
  public TextView descriptionView;
  public View ctaView;

  public final int type;

  public MixedItemHolder(View itemView, int type) {
    super(itemView);
    this.type = type;
  }

  @Override
  public final void bindData(Object data) {
    switch (type) {
      case 0:
        FinderEntity item = (FinderEntity) data;
        if (item != null) {
          iconView.setImageDrawable(null);
          titleView.setText(item.title);
          // Only Branch entities of type 33 change the description; others keep whatever text the
          // view already had.
          if (item instanceof BranchFinderEntity && item.type == 33) {
            BranchEntity branchEntity = ((BranchFinderEntity)item).branchEntity;
            Object rating = null;
            // A missing Branch entity shows 0.0; a non-AppStore entity leaves rating null, which
            // String.valueOf prints as "null".
            if (branchEntity == null) {
              rating = 0.0f;
            } else if (branchEntity instanceof BranchEntity.AppStore) {
              rating = ((BranchEntity.AppStore)branchEntity).getAverageRating();
            }
            descriptionView.setText(String.valueOf(rating));
          }
          iconView.setShowBadge(item.isAd());
          FinderSdkManager.loadImage2(iconView, item);
          FinderSdkManager.trackEntityView(getItemViewType(), ctaView, item);
        }
        return;
      default:
        item = (FinderEntity) data;
        if (item != null) {
          iconView.setImageDrawable(null);
          titleView.setText(item.title);
          iconView.setShowBadge(item.isAd());
          // An empty or null description hides the view instead of leaving a blank gap.
          descriptionView.setVisibility(android.text.TextUtils.isEmpty(item.description) ? View.GONE : View.VISIBLE);
          descriptionView.setText(item.description);

          if (item instanceof BranchFinderEntity) {
            CharSequence callToAction = null;
            BranchEntity branchEntity = ((BranchFinderEntity) item).branchEntity;
            // An empty label or a non-HeroAd entity hides the action view through the isEmpty
            // check below.
            if (branchEntity == null) {
              callToAction = "";
            } else if (branchEntity instanceof BranchEntity.HeroAd) {
              callToAction = ((BranchEntity.HeroAd) branchEntity).getCallToAction();
            }
            ((TextView) ctaView).setVisibility(android.text.TextUtils.isEmpty(callToAction) ? View.GONE : View.VISIBLE);
            ((TextView) ctaView).setText(callToAction);
            ((TextView) ctaView).setAccessibilityDelegate(new AccessibilityDispatcher(callToAction, 2));
          }

          FinderSdkManager.loadImage2(iconView, item);
          FinderSdkManager.trackEntityView(getItemViewType(), itemView, item);
          // With TalkBack on, the action view is reported as well as the whole row.
          if (AccessibilityUtils.talkbackEnabled) {
            FinderSdkManager.trackEntityView(getItemViewType(), (TextView) ctaView, item);
          }
        }
        return;
    }
  }
}
