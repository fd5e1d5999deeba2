package app.search9;

import android.view.View;

import androidx.recyclerview.widget.q0_2;

/**
 * Plain holder that wraps an item view and adds no state of its own.
 */
public final class SimpleViewHolder extends q0_2 {
    public SimpleViewHolder(View view) {
        super(view);
    }
}
