/*
 * Binds a zero-page apps container into a ShortcutsAdapter, optionally capped to a number of
 * two-item rows. The visible elements are kept on the holder. An empty result clears the adapter
 * with a full refresh; otherwise the adapter is diffed against the new list before its items are
 * replaced.
 */
package app.finder.holder2;

import app.finder.adapter.DiffCallback;
import app.finder.adapter2.ShortcutsAdapter;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DiffUtil;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.List;

public final class ZeroAppsContainerHolder extends BaseItemHolder {

  public ShortcutsAdapter adapter;
  /**
   * A negative value disables the cap; zero allows no items, so the adapter is cleared.
   */
  public int maxRows;
  /**
   * Holds the list last bound, after trimming, as a view over the container's elements.
   */
  public List elements;

  public ZeroAppsContainerHolder(View itemView) {
    super(itemView);
  }

  @Override
  public final void bindData(Object o) {
    FinderContainer finderSearchWindowItem = (FinderContainer) o;
    if (finderSearchWindowItem != null && finderSearchWindowItem.mElements != null) {
      Log.e("FinderAppsViewHolder", "ZeroPageAppsContainerHolder onBindData: " + finderSearchWindowItem.mContainerType + "  " + finderSearchWindowItem.mTitle);
      elements = finderSearchWindowItem.mElements;
      if (maxRows >= 0) {
        // Two items per row; maxRows 3 with 10 elements keeps the first 6.
        int limit = this.maxRows * 2;
        int size = elements.size();
        if (size > limit) {
          elements = this.elements.subList(0, limit);
        }
      }

      List<FinderEntity> finderEntityList = elements;
      ShortcutsAdapter adp = adapter;
      boolean empty = finderEntityList.isEmpty();
      if (empty) {
        adp.items.clear();
        adp.notifyDataSetChanged();
        return;
      } else {
        // The diff runs while the adapter's items still hold the old list; the copy follows the
        // dispatch.
        DiffUtil.calculateDiff(new DiffCallback(9, finderEntityList, adp), false).dispatchUpdatesTo(adp);
        adp.items.clear();
        adp.items.addAll(finderEntityList);
      }

    }
  }


}
