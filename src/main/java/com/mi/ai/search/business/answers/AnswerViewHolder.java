/*
 * RecyclerView view holder that wraps the given item view and adds nothing else.
 */
package com.mi.ai.search.business.answers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AnswerViewHolder extends RecyclerView.ViewHolder {
    public AnswerViewHolder(View view) {
        super(view);
    }
}
