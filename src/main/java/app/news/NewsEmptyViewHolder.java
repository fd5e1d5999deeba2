/*
 * Holder for a news row that shows nothing from its data.
 */
package app.news;

import android.view.View;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo;

import app.feed.NewsViewHolderBase;

public final class NewsEmptyViewHolder extends NewsViewHolderBase {
    public NewsEmptyViewHolder(View view) {
        super(view);
    }

    /**
     * Binding is a no-op, so the view keeps its inflated layout.
     */
    @Override // app.feed.NewsViewHolderBase
    public final void bind(NewsViewHolderInfo newsViewHolderInfo) {
    }
}
