/*
 * Binds a news document to a title line, an optional source label and a time line whose separator
 * depends on whether a source exists.
 */
package app.news;

import android.view.View;
import android.widget.TextView;

import app.feed.NewsViewHolderBase;

import app.util7.AppUtils;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo;

public final class NewsTextViewHolder extends NewsViewHolderBase {
    public TextView sourceView;
    public TextView timeView;
    public TextView titleView;

    public NewsTextViewHolder(View view) {
        super(view);
    }

    @Override // app.feed.NewsViewHolderBase
    public final void bind(NewsViewHolderInfo newsViewHolderInfo) {
        Doc doc = newsViewHolderInfo.getDoc();
        String title = doc.getTitle();
        this.titleView.setText(title);
        // sb collects the source label and sb2 the time line. The " · " separator goes into sb2
        // only when a source is present, so it never appears on its own.
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        String source = doc.getSource();
        if (source != null && source.length() != 0) {
            sb.append(source);
            sb2.append(" \u00b7 ");
        }
        // Example: source S and a publish time give sourceView S and timeView " · " plus the
        // relative time. A null or empty source gives only the relative time, with sourceView
        // hidden.
        sb2.append(AppUtils.formatRelativeTime(doc.getPublishTime()));
        // A holder is hidden or shown again on every bind, so recycled
        // views stay correct.
        if (sb.length() == 0) {
            this.sourceView.setVisibility(View.GONE);
        } else {
            this.sourceView.setVisibility(View.VISIBLE);
            this.sourceView.setText(sb);
        }
        this.timeView.setText(sb2);
    }
}
