package app.dialog2;

import com.mi.appfinder.R;
import com.mi.appfinder.ui.drawer.FinderActivity;

import java.util.List;

import app.finder.base.BaseFinderAdapter;
import app.finder.base.ItemViewHolder;
import app.finder.holder2.AppsContainerHolder;

/**
 * The finder drawer's result list: one row per result container, bound by its AppsContainerHolder
 * (a grid of its entries, spanCount columns).
 */
public final class SearchResultAdapter extends BaseFinderAdapter<Object> {
    public final int spanCount;

    public SearchResultAdapter(FinderActivity activity, List items, int spanCount) {
        super(R.layout.finder_result_container, activity, items);
        this.spanCount = spanCount;
    }

    @Override
    public void bindItem(ItemViewHolder holder, Object item) {
        AppsContainerHolder containerHolder = (AppsContainerHolder) holder.itemView.getTag();
        if (containerHolder == null) {
            containerHolder = new AppsContainerHolder(holder.itemView, spanCount);
            holder.itemView.setTag(containerHolder);
        }
        containerHolder.bindData(item);
        // A row that left the list had its grid's rows recycled (setRecycleChildrenOnDetach), and a
        // diff with the same entries changes nothing, so the grid is laid out again here.
        holder.itemView.findViewById(R.id.list_apps).requestLayout();
    }
}
