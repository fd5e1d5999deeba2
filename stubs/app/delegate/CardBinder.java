// Stand-in for miuix's preference group adapter (miuix is not served): the cards it binds, their style, the
// selected one and its list; refresh tells its listener to rebind them. Rows are plain views here.
package app.delegate;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class CardBinder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<Object> items = new ArrayList<>();
    public Object[] buffers;
    public int cardStyle;
    public int selectedPosition = -1;
    public RecyclerView recyclerView;
    public RecyclerView.ItemAnimator savedItemAnimator;
    public View.OnTouchListener touchListener;
    public RecyclerView.OnScrollListener scrollListener;
    public Runnable onRefresh;

    public void refresh() {
        if (onRefresh != null) {
            onRefresh.run();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
