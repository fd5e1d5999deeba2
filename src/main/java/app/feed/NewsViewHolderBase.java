package app.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo;

/**
 * Base view holder for the zero page cards.
 */
public class NewsViewHolderBase extends RecyclerView.ViewHolder {

  /**
   * Subclasses that show data must override bind, since the base leaves the views untouched.
   */
  public NewsViewHolderBase(View itemView) {
    super(itemView);
  }

  /** Binds {@code info} to the views; does nothing by default. */
  public void bind(NewsViewHolderInfo info) {}
}
