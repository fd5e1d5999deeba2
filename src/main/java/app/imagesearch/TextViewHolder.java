/*
 * Row holder for a RecyclerView item that exposes its text view as a field.
 */
package app.imagesearch;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 文本视图持有者
 *
 */
public final class TextViewHolder extends RecyclerView.ViewHolder {
    /**
     * The constructor does not set this field, so it stays null until other code assigns it.
     */
    public TextView textView; // 文本视图

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
