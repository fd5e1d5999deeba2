/*
 * Thin subclass that only passes the context and the enabled flag on to BasePopupMenu's
 * constructor.
 */
package app.popup2;

import android.content.Context;

import app.search10.BasePopupMenu;

public final class ContextPopupMenuContainer extends BasePopupMenu {
   public ContextPopupMenuContainer(Context context, boolean enabled) {
      super(context, enabled);
   }
}
