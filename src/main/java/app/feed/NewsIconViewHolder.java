package app.feed;

import android.view.View;
import android.widget.ImageView;

/**
 * View holder that additionally holds a single icon {@link ImageView}.
 */
public final class NewsIconViewHolder extends NewsViewHolderBase {

  public final ImageView icon;

  public NewsIconViewHolder(View itemView) {
    super(itemView);
    // findViewById gives null when the layout lacks this id, so icon may be null.
    this.icon = (ImageView) itemView.findViewById(2131428567);
  }

}
