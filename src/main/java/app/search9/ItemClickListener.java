/*
 * Callback for a click on an item's view, receiving that view and the object tied to the item.
 */
package app.search9;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, Object obj);
}
