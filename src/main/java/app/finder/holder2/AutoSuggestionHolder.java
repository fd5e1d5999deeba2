/*
 * Binds an auto-suggest container into a header and two horizontal lists. A null or empty
 * container hides both lists. When the activity is still alive, the suggestion list is filled from
 * AutoSuggestCache rather than from the bound container, and the app list is filled from the
 * container's elements, capped at five. Both lists are updated by diffing before their items are
 * replaced, and the header text changes only when the container has a title.
 */
package app.finder.holder2;

import app.finder.adapter.DiffCallback;
import app.finder.adapter2.AppsAdapter;
import app.finder.adapter2.SuggestionAdapter;
import app.settings.AutoSuggestCache;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.CommonUtils;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public final class AutoSuggestionHolder extends BaseItemHolder {
  public TextView titleView;
  public RecyclerView shortcutList;
  public RecyclerView appList;
  public AppsAdapter appsAdapter;
  public SuggestionAdapter suggestionAdapter;
  public Context context;
  public com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener preloader;

  public View containerView;


  public AutoSuggestionHolder(View itemView) {
    super(itemView);
  }


  @Override
  public final void bindData(Object data) {
    FinderContainer item = (FinderContainer) data;
    // Both lists are hidden for a missing container so a recycled holder does not show stale rows.
    if (item == null) {
      shortcutList.setVisibility(View.GONE);
      appList.setVisibility(View.GONE);
      return;
    }

    List<FinderEntity> entityList = item.mElements;
    if (entityList == null || entityList.size() == 0) {
      shortcutList.setVisibility(View.GONE);
      appList.setVisibility(View.GONE);
      return;
    }


    Logger.error("FinderAutoSuggestionViewHolder", "FinderAutoSuggestionContainerHolder updateView:   " + Arrays.toString(entityList.toArray()));

    // When the activity is destroyed, both lists keep their previous visibility and contents.
    if (CommonUtils.isActivityDestroyed(context)) {
      return;
    } else {
      shortcutList.setVisibility(View.VISIBLE);
      appList.setVisibility(View.VISIBLE);
    }

    List<FinderEntity> finderEntityList = item.mElements;
    // The preloader is handed to the adapter on each bind, so it takes the holder's current value.
    suggestionAdapter.preloader = preloader;

    // The suggestion rows come from the shared cache, not from item, so they can differ from the
    // bound container.
    FinderContainer cachedContainer = AutoSuggestCache.cachedContainer;
    List<FinderEntity> orderedImageList = (cachedContainer == null) ? null :  cachedContainer.mElements;
    // A missing cache and an empty cached list both end with the suggestion adapter cleared and
    // fully refreshed.
    if (orderedImageList != null) {
      if (orderedImageList.isEmpty()) {
        suggestionAdapter.items.clear();
        suggestionAdapter.notifyDataSetChanged();
        Logger.debug("MLOG", "QueryAutosuggestionItemAdapter: setEmptyList");
      } else {
        // The diff runs while items still holds the previous entries; the copy happens after the
        // updates are dispatched.
        DiffUtil.calculateDiff(new DiffCallback(6, orderedImageList, suggestionAdapter), false).dispatchUpdatesTo(suggestionAdapter);
        suggestionAdapter.items.clear();
        suggestionAdapter.items.addAll(orderedImageList);
      }

    } else {
      suggestionAdapter.items.clear();
      suggestionAdapter.notifyDataSetChanged();
      Logger.debug("MLOG", "QueryAutosuggestionItemAdapter: setEmptyList");
    }
    List<FinderEntity> entityList2 = null;

    AppsAdapter appsAdapter1 = appsAdapter;
    boolean empty = finderEntityList.isEmpty();
    if (empty) {
      appsAdapter1.items.clear();
      appsAdapter1.notifyDataSetChanged();
    } else {
      // DiffCallback receives the full element list while items keeps at most five entries; for
      // example, 8 elements leave entries 0 to 4.
      DiffUtil.calculateDiff(new DiffCallback(7, finderEntityList, appsAdapter1), false).dispatchUpdatesTo(appsAdapter1);
      appsAdapter1.items.clear();

      int size = finderEntityList.size();
      if (size != 0) {
        entityList2 = finderEntityList.subList(0, Math.min(finderEntityList.size(), 5));
        appsAdapter1.items.addAll(entityList2);
      }

    }

    CharSequence title = item.mTitle;
    // A null title leaves the header showing the previous text.
    if (title != null) {
      titleView.setText(title);
    }


  }
}
