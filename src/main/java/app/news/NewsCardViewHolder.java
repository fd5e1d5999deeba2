/*
 * RecyclerView holder that only carries references to a news card's image and text views.
 */
package app.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NewsCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView sourceView;
    public TextView timeView;
    public TextView commentView;
    public TextView actionView;

    /**
     * The constructor leaves every view field null; whoever creates the holder must assign them
     * before use.
     */
    public NewsCardViewHolder(View view) {
        super(view);
    }
}
