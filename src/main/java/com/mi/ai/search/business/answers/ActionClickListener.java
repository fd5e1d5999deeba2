package com.mi.ai.search.business.answers;

import android.view.View;

/**
 * Type 0 always hides the sheet. Any other type hides it only when cancelable is set; otherwise
 * the click does nothing.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final AnswersBottomSheet presenter;
    public final int type;

    public ActionClickListener(AnswersBottomSheet answersBottomSheet, int i) {
        this.type = i;
        this.presenter = answersBottomSheet;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.presenter.hide();
                return;
            default:
                AnswersBottomSheet answersBottomSheet = this.presenter;
                if (answersBottomSheet.cancelable) {
                    answersBottomSheet.hide();
                    return;
                }
                return;
        }
    }
}
