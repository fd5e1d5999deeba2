/*
 * Binds each app entry of a finder result list through an AppTitleHolder kept in the row's tag. A
 * row's icon, title and ad badge views are looked up only on its first bind, and every later bind
 * of that recycled row reuses them.
 */
package app.finder.adapter2;

import android.content.Context;
import android.view.View;

import com.mi.appfinder.R;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.List;

import app.finder.base.BaseFinderAdapter;
import app.finder.base.ItemViewHolder;
import app.finder.holder2.AppTitleHolder;

/**
 * The app grid of a finder result container: each entry's row is bound by its AppTitleHolder.
 */
public final class AppsAdapter extends BaseFinderAdapter<FinderEntity> {
    public AppsAdapter(Context context, int type, List<FinderEntity> items) {
        // The type argument is not kept, and every row inflates the same entry layout.
        super(R.layout.finder_result_entry, context, items);
    }

    @Override
    public void bindItem(ItemViewHolder holder, FinderEntity entity) {
        View row = holder.itemView;
        AppTitleHolder titleHolder = (AppTitleHolder) row.getTag();
        if (titleHolder == null) {
            titleHolder = new AppTitleHolder(row);
            titleHolder.iconView = row.findViewById(R.id.finder_entry_icon);
            titleHolder.titleView = row.findViewById(R.id.finder_entry_title);
            titleHolder.adBadge = row.findViewById(R.id.finder_entry_ad_badge);
            row.setTag(titleHolder);
        }
        titleHolder.bindData(entity);
    }
}
