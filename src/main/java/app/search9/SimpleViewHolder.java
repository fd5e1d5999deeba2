/*
 * RecyclerView holder that adds nothing to the base class beyond wrapping the given item view.
 */
package app.search9;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
