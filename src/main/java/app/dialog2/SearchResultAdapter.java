package app.dialog2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.R;
import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.FinderActivity;

import java.util.List;

import app.finder.base.BaseFinderAdapter;
import app.finder.base.ItemViewHolder;
import app.finder4.FinderSdkManager;

/**
 * The finder drawer's result list: one row per result container, its title above a grid of its
 * entries (spanCount columns), each tracked and opened when tapped.
 */
public final class SearchResultAdapter extends BaseFinderAdapter<Object> {
    public final int spanCount;

    public SearchResultAdapter(FinderActivity activity, List items, int spanCount) {
        super(R.layout.finder_result_container, activity, items);
        this.spanCount = spanCount;
    }

    @Override
    public void bindItem(ItemViewHolder holder, Object item) {
        FinderContainer container = (FinderContainer) item;
        TextView title = (TextView) holder.getView(R.id.finder_container_title);
        title.setText(container.mTitle);
        title.setVisibility(TextUtils.isEmpty(container.mTitle) ? View.GONE : View.VISIBLE);
        RecyclerView grid = (RecyclerView) holder.getView(R.id.finder_container_grid);
        if (grid.getLayoutManager() == null) {
            grid.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
        grid.setAdapter(new EntryAdapter(context, container.mElements));
    }

    /** The entries of one container: icon and title. */
    static final class EntryAdapter extends BaseFinderAdapter<FinderEntity> {
        EntryAdapter(Context context, List<FinderEntity> entries) {
            super(R.layout.finder_result_entry, context, entries);
        }

        @Override
        public void bindItem(ItemViewHolder holder, FinderEntity entity) {
            ImageView icon = (ImageView) holder.getView(R.id.finder_entry_icon);
            FinderSdkManager.INSTANCE.loadImage2(icon, entity);
            ((TextView) holder.getView(R.id.finder_entry_title)).setText(entity.title);
            // Also sets the entry's click listener, which opens it.
            FinderSdkManager.INSTANCE.trackEntityView(holder.getBindingAdapterPosition(), holder.itemView, entity);
        }
    }
}
