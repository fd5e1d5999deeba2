/*
 * Handles a click on an ad shown in the suggestion list. onAdClicked records the click count and
 * last search time, then logs the suggestion click with the item's title and position. When the
 * entity has an icon ad view, it posts a message carrying the view's window token to a main-looper
 * handler. Preloaded ads also send a separate click report. The accessors below store the item,
 * adapter, position and view holder in the generic fields that onAdClicked reads, so they must be
 * set first.
 */
package app.finder.json;

import app.ads2.NativeFinderEntity;
import stats.SearchStats;
import app.cache.base.PreloadAdShowEvent;
import app.feed.AppViewHolder;
import app.feed.SuggestAdapter;
import app.search.base.AdClickListener;
import app.search.config2.SearchPrefs;
import app.ui.util.ImeMessageHandler;
import app.util7.AppUtils;
import stats.ClickStats;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.common.bean.FinderEntity;


import logging.Logger;


/**
 * Shared holder that serves, depending on the constructor used, as a
 * creator property lookup, a chunked array builder, a soft-reference object
 * pool, a locked queue or an ad click listener.
 */
public class PropertyValueBuffer implements AdClickListener {

    public Object store;
    public static Handler handler;
    public static HandlerThread handlerThread;
    public int size;

    public Object head;
    public Object buffer;

    @Override
    public void onAdClicked() {
        int mode = SearchStats.mode;
        ClickStats.add(1);
        SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis());
        // head must hold a FinderEntity with a non-null title, or this line throws before anything
        // is logged.
        String query = ((FinderEntity) this.head).title.toString();
        ((SuggestAdapter) this.buffer).getClass();
        SuggestAdapter.logSuggestionClick(this.size, query, true);
        // The same head is also cast to NativeFinderEntity, so an entity that is only a plain
        // FinderEntity fails here, after the stats above are already recorded.
        NativeFinderEntity entity = (NativeFinderEntity) this.head;
        if (entity.iconAdView != null) {

            RecyclerView.ViewHolder vh = (AppViewHolder) this.store;
            Context context = vh.itemView.getContext();
            IBinder iBinder = vh.itemView.getWindowToken();
            // The shared AppUtils handler is created lazily on the first click and reused
            // afterwards; it is bound to the main looper and built from the application context
            // rather than the view's own context.
            if (AppUtils.handler == null) {
                AppUtils.handler = new Handler(Looper.getMainLooper(), new ImeMessageHandler(context.getApplicationContext(),
                        1));
            }
            // Message what 1 with the window token as its object, handled on the main thread by
            // the ImeMessageHandler created above.
            Message message = Message.obtain(AppUtils.handler, 1, iBinder);
            message.sendToTarget();
            Logger.log("RecommendAppsGridAdapter", "AdMob hides soft keyboard");
        }
        Logger.log("RecommendAppsGridAdapter", "Ad clicked");
        // Preloaded ads get an extra click report tagged "icon" on top of the normal click
        // handling.
        if (entity.isPreload) {
            int sourceId = PreloadAdShowEvent.sourceId;
            com.bumptech.glide.c_2.reportPreloadAdClick("icon");
        }
    }

    // The ad click role's parts as the suggestion list sets them: the item (head), the list's
    // adapter (buffer), its position (size) and its view holder (store).
    public FinderEntity getEntity() { return (FinderEntity) head; }
    public void setEntity(FinderEntity entity) { head = entity; }
    public SuggestAdapter getAdapter() { return (SuggestAdapter) buffer; }
    public void setAdapter(SuggestAdapter adapter) { buffer = adapter; }
    public int getPosition() { return size; }
    public void setPosition(int position) { size = position; }
    public RecyclerView.ViewHolder getHolder() { return (RecyclerView.ViewHolder) store; }
    public void setHolder(RecyclerView.ViewHolder holder) { store = holder; }

    /**
     * Leaves all fields null or zero; onAdClicked casts them directly, so the setters must run
     * before any click.
     */
    public PropertyValueBuffer() {

    }

}
