/*
 * Reports each finder item the first time its view is attached to a RecyclerView. On attach it
 * resolves the adapter position and derives a hash code for the bound item. It skips the item if
 * FinderExposureTracker.shownItems already holds that code. Otherwise it reports FinderEntity
 * items with action type 1 and the adapter view type as page id, then records the code. Detaching
 * does nothing, so a re-attached item is not reported again.
 */
package app.tracking;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.common.bean.FinderEntity;

import app.finder.base.BaseFinderAdapter;
import logging.Logger;

public final class ImpressionScrollListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final RecyclerView recyclerView;
    public final BaseFinderAdapter<?> adapter;

    public ImpressionScrollListener(RecyclerView recyclerView, BaseFinderAdapter<?> adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public final void onChildViewAttachedToWindow(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // NO_POSITION means the view has no adapter position; returning here also keeps
        // dataList.get from receiving -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        Object itemObj = adapter.dataList.get(position);
        FinderEntity nativeEntity = null;
        int hashCode = 0;
        if (itemObj instanceof FinderEntity) {
            nativeEntity = (FinderEntity) itemObj;

            // Для поисковых подсказок — используем title как хеш
            if (nativeEntity.type == 35) {
                CharSequence title = nativeEntity.title;
                if (title != null) {
                    hashCode = title.hashCode();
                } else {
                    Logger.error("finder_new_page", "getHashCode failed when autosuggestion.title is null");
                }
            } else {
                // Иначе — обычный хеш объекта
                hashCode = itemObj.hashCode();
            }
        } else if (itemObj != null) {
            // Для других типов — обычный хеш
            hashCode = itemObj.hashCode();
        }

        // Deduplication is by hash alone: a null item and any item hashing to 0 share code 0, so
        // only the first of them gets through. Non-FinderEntity items are recorded without being
        // reported.
        if (FinderExposureTracker.shownItems.contains(hashCode)) {
            return; // Уже зарегистрирован
        }

        int viewType = adapter.getItemViewType(position);

        if (nativeEntity != null) {
            FinderExposureTracker.trackExposure(viewType, nativeEntity, 1);
        }

        // Помечаем как просмотренное
        FinderExposureTracker.shownItems.add(hashCode);
    }

    @Override
    public final void onChildViewDetachedFromWindow(View v) {
    }
}
