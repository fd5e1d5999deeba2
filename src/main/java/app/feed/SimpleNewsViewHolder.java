package app.feed;

import android.view.View;

/**
 * Plain view holder that uses the base {@link NewsViewHolderBase} behaviour without extra state.
 */
public final class SimpleNewsViewHolder extends NewsViewHolderBase {

  /**
   * Keeps the base bind, which does nothing.
   */
  public SimpleNewsViewHolder(View itemView) {
    super(itemView);
  }
}
