/*
 * Click listener tied to one toggle item and its position. On each click it passes both to one of
 * the adapter's two handlers, chosen by the mode fixed at construction, so the adapter can attach
 * a single class for both handlers.
 */
package app.search7;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
    // 0 dispatches to onItemClick, anything else to onItemAction
    public final int mode;
    public final ToggleAdapter handlers;
    public final int index;
    public final ToggleItem choice;

    public ChoiceClickListener(ToggleAdapter adapter, ToggleItem item, int index, int mode) {
        this.mode = mode;
        this.handlers = adapter;
        this.choice = item;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        ToggleAdapter toggleAdapter = this.handlers;
        int index = this.index;
        ToggleItem toggleItem = this.choice;
        switch (mode) {
            case 0:
                toggleAdapter.onItemClick.invoke(toggleItem, Integer.valueOf(index));
                return;
            default:
                toggleAdapter.onItemAction.invoke(toggleItem, Integer.valueOf(index));
                return;
        }
    }
}
