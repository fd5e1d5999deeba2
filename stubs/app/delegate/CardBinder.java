// Stand-in for miuix's preference group adapter (miuix is not served): androidx's PreferenceGroupAdapter binds the
// preferences as cards; this adds their style, the highlighted card (selectedPosition, drawn with a tint) and its
// list; refresh tells its listener to rebind them.
package app.delegate;

import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import java.util.AbstractList;
import java.util.List;

public class CardBinder extends PreferenceGroupAdapter {
    /** The visible preferences, in list order. */
    public final List<Object> items = new AbstractList<Object>() {
        @Override
        public Object get(int index) {
            return getItem(index);
        }

        @Override
        public int size() {
            return getItemCount();
        }
    };
    public Object[] buffers;
    public int cardStyle;
    public int selectedPosition = -1;
    public RecyclerView recyclerView;
    public RecyclerView.ItemAnimator savedItemAnimator;
    public android.view.View.OnTouchListener touchListener;
    public RecyclerView.OnScrollListener scrollListener;
    public Runnable onRefresh;

    public CardBinder(PreferenceGroup group) {
        super(group);
    }

    public void refresh() {
        if (onRefresh != null) {
            onRefresh.run();
        }
        notifyDataSetChanged();
    }

    /** Drops the highlight (if any) and gives the list back the item animator it had. */
    public void clearSelection() {
        if (selectedPosition == -1) {
            return;
        }
        int position = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(position);
        if (recyclerView != null && savedItemAnimator != null) {
            recyclerView.setItemAnimator(savedItemAnimator);
            savedItemAnimator = null;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setForeground(position == selectedPosition ? new ColorDrawable(0x3333B5E5) : null);
    }
}
