/*
 * Shows a container's apps in a nested grid of spanCount columns, capped at two rows. The
 * constructor hides the container title, builds the grid, shares one recycled-view budget and
 * attaches impression tracking to the inner adapter. bindData trims the elements and either
 * empties the adapter or diffs the new list against it before replacing its data.
 */
package app.finder.holder2;

import app.finder.adapter.DiffCallback;
import app.finder.adapter2.AppsAdapter;
import app.tracking.FinderExposureTracker;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.R;
import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.ArrayList;
import java.util.List;

public final class AppsContainerHolder extends BaseItemHolder {
  public final int spanCount;
  public final AppsAdapter adapter;

  public AppsContainerHolder(View itemView, int spanCount) {
    super(itemView);
    this.spanCount = spanCount;
    Context context = itemView.getContext();
    itemView.findViewById(R.id.container_title).setVisibility(View.GONE);
    RecyclerView recyclerView = itemView.findViewById(R.id.list_apps);
    // The grid gives one column per span; recycling children on detach returns them to the pool
    // when the outer row is recycled.
    LinearLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
    layoutManager.setRecycleChildrenOnDetach(true);
    recyclerView.setLayoutManager(layoutManager);
    // The pool for view type 0 holds two full rows, matching the two-row cap applied in bindData.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, spanCount * 2);
    // With no item animator, the diff updates dispatched in bindData apply without animations.
    recyclerView.setItemAnimator(null);
    List list = new ArrayList();
    AppsAdapter adapter = new AppsAdapter(context, 0, list);
    this.adapter = adapter;
    recyclerView.setAdapter(adapter);
    FinderExposureTracker.attachImpressionTracker(recyclerView, adapter);
  }


  @Override
  public final void bindData(Object data) {
    FinderContainer container = (FinderContainer) data;
    if (container != null && container.mElements != null) {
      Log.e("QueryPageAppsContainerHolder", "QueryPageAppsContainerHolder updateView: " + container.mContainerType + "  " + container.mTitle);

      List<FinderEntity> finderEntityList = container.mElements;
      // The cap is two rows; with spanCount 4, a container of 11 elements shows its first 8.
      int limit2 = spanCount * 2;
      int size = finderEntityList.size();
      if (size > limit2) {
        // subList returns a view backed by container.mElements rather than a separate list.
        finderEntityList = finderEntityList.subList(0, limit2);
      }
      boolean empty = finderEntityList.isEmpty();
      // An empty list skips the diff and clears the adapter with a full refresh.
      if (empty) {
        adapter.dataList.clear();
        adapter.notifyDataSetChanged();
      } else {
        // The adapter is passed to DiffCallback while dataList still holds the previous items;
        // dataList is replaced only after the updates are dispatched.
        DiffUtil.calculateDiff(new DiffCallback(5, finderEntityList, adapter), false).dispatchUpdatesTo(adapter);
        adapter.dataList.clear();
        adapter.dataList.addAll(finderEntityList);
      }

    }
  }
}
