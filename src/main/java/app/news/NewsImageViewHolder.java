/*
 * Binds a news document to a title and one image. The title is always set; the image is loaded
 * from the icon URL through ImageUtils, or set to a fixed drawable when the document has no icon.
 */
package app.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feed.NewsViewHolderBase;

import app.search.ImageUtils;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo;

public final class NewsImageViewHolder extends NewsViewHolderBase {
    /**
     * The constructor does not set imageView, titleView or placeholderRadius; the creator must
     * assign them before bind, or bind throws NullPointerException.
     */
    public ImageView imageView;
    /**
     * Passed as the radius argument of ImageUtils.loadImageWithDefaults.
     */
    public int placeholderRadius;
    public TextView titleView;

    @Override // app.feed.NewsViewHolderBase
    public final void bind(NewsViewHolderInfo newsViewHolderInfo) {
        Doc doc = newsViewHolderInfo.getDoc();
        String title = doc.getTitle();
        this.titleView.setText(title);
        String icon = doc.getIcon();
        if (icon != null && icon.length() != 0) {
            this.imageView.setVisibility(View.VISIBLE);
            String icon2 = doc.getIcon();
            if (TextUtils.isEmpty(icon2)) {
                this.imageView.setImageResource(2131231145);
            } else {
                // The requested load size comes from the ImageView's layout params.
                int width = this.imageView.getLayoutParams().width;
                int height = this.imageView.getLayoutParams().height;
                int radius = this.placeholderRadius;
                ImageUtils.loadImageWithDefaults(this.imageView.getContext(), icon2, this.imageView, width, height, 2131230990, null, 2131230990, null, radius, null, null);
            }
        } else {
            // With no icon, the fallback drawable is set and visibility is left as it was.
            this.imageView.setImageResource(2131231145);
        }
    }

    public NewsImageViewHolder(View view) {
        super(view);
    }
}
