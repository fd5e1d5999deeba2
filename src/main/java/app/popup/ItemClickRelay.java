/*
 * Relays list item clicks to the owning popup's itemClickListener, with the position shifted past
 * the list's header views. Kind 0 serves a DropdownPopup and any other kind serves a ListPopup.
 * Both branches apply the same rule: clicks are forwarded only when a listener is set and the
 * shifted position falls inside the adapter.
 */
package app.popup;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import app.listpopup.ListPopup;

public final class ItemClickRelay implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickRelay(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                DropdownPopup dropdownPopup = (DropdownPopup) this.owner;
                // Converts the list position to an adapter position. With 2 headers, a click at 5
                // becomes 3, and a click on a header gives a negative value.
                int headerViewsCount = i - dropdownPopup.listView.getHeaderViewsCount();
                // Drops the click when no listener is set or the position falls outside 0 to
                // count-1, as with headers or rows after the adapter's items.
                if (dropdownPopup.itemClickListener != null && headerViewsCount >= 0 && headerViewsCount < ((Adapter) dropdownPopup.adapter).getCount()) {
                    dropdownPopup.itemClickListener.onItemClick(adapterView, view, headerViewsCount, j);
                    break;
                }
                break;
            default:
                ListPopup listPopup = (ListPopup) this.owner;
                // Same header shift as kind 0, applied to the ListPopup's list.
                int headerViewsCount2 = i - listPopup.listView.getHeaderViewsCount();
                // Same bounds rule against the ListPopup's adapter.
                if (listPopup.itemClickListener != null && headerViewsCount2 >= 0 && headerViewsCount2 < listPopup.adapter.getCount()) {
                    listPopup.itemClickListener.onItemClick(adapterView, view, headerViewsCount2, j);
                    break;
                }
                break;
        }
    }
}
