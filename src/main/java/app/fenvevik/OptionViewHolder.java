/*
 * List-item holder that wraps one view in three MatchItemHolder instances, one for each child
 * resource id, kept in order in options.
 */
package app.fenvevik;

import android.view.View;

import androidx.recyclerview.widget.q0_2;

import collections.CollectionUtils;

import java.util.List;

public final class OptionViewHolder extends q0_2 {
   public final List options;

   public OptionViewHolder(View view) {
      super(view);
      this.options = CollectionUtils.listOf(new MatchItemHolder[]{new MatchItemHolder(view, 2131428339), new MatchItemHolder(view, 2131428340), new MatchItemHolder(view, 2131428341)});
   }
}
