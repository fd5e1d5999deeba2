/*
 * Toggles like and dislike selection on a pair of views for one answer item and mirrors that state
 * into the item's flags. The two views exclude each other: selecting one clears the other view and
 * its flag. Only a change into the selected state reports a click, with code 2 for like and 3 for
 * dislike; deselecting just clears the flag.
 */
package com.mi.ai.search.business.answers;

import android.view.View;

import com.mi.ai.search.business.answers.bean.AlteFenBean;

public final class FeedbackClickListener implements View.OnClickListener {
    public final int headPtr;
    public final View clickedView;
    public final View otherView;
    public final AlteFenBean item;
    public final AiAnswerAdapter adapter;

    public FeedbackClickListener(View view, View otherView, AlteFenBean alteFenBean, AiAnswerAdapter aiAnswerAdapter, int index) {
        this.headPtr = index;
        this.clickedView = view;
        this.otherView = otherView;
        this.item = alteFenBean;
        this.adapter = aiAnswerAdapter;
    }

    // Type 0 handles the like button, any other type the dislike button.
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.headPtr) {
            case 0:
                // For example, with both views unselected, tapping like selects it, sets like and
                // reports 2. Tapping it again unselects it and clears like without reporting.
                this.clickedView.setSelected(!this.clickedView.isSelected());
                // If the other view was already selected, it is cleared here, so at most one of
                // the pair stays selected.
                if (this.otherView.isSelected() && this.clickedView.isSelected()) {
                    this.otherView.setSelected(false);
                    this.item.setNotLike(false);
                }
                if (this.clickedView.isSelected()) {
                    this.item.setLike(true);
                    AiAnswerAdapter aiAnswerAdapter = this.adapter;
                    aiAnswerAdapter.reportAnswerClick(2, AiAnswerAdapter.extractMixOutData(this.item));
                } else {
                    this.item.setLike(false);
                }
                break;
            default:
                this.clickedView.setSelected(!this.clickedView.isSelected());
                // Mirrors the like branch with the roles swapped: selecting dislike clears a
                // selected like and its flag.
                if (this.clickedView.isSelected() && this.otherView.isSelected()) {
                    this.otherView.setSelected(false);
                    this.item.setLike(false);
                }
                if (this.clickedView.isSelected()) {
                    this.item.setNotLike(true);
                    AiAnswerAdapter aiAnswerAdapter = this.adapter;
                    aiAnswerAdapter.reportAnswerClick(3, AiAnswerAdapter.extractMixOutData(this.item));
                } else {
                    this.item.setNotLike(false);
                }
                break;
        }
    }
}
