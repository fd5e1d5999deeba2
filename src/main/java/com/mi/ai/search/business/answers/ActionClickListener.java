package com.mi.ai.search.business.answers;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

/**
 * Type 0 always hides the sheet. Type 2 opens the sheet's whole source list on its own page. Any
 * other type hides it only when cancelable is set; otherwise the click does nothing.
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
            case 2:
                Intent intent = new Intent(presenter.context, AlteFenPreferenceActivity.class);
                intent.putExtra("extra_webpage_info", new Gson().toJson(presenter.getAdapter().getDiffer().getCurrentList()));
                presenter.context.startActivity(intent);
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
