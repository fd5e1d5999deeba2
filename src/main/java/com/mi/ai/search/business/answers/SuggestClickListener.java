/*
 * Click handler for a suggestion row that forwards the stored suggestion to the adapter's input
 * controller. Kinds 0 and 2 select the suggestion, and kind 1 and any other kind fill it into the
 * input. SuggestAdapter gives each row type its own pair of kind numbers for text and icon. A null
 * suggestion or a null controller makes the click do nothing.
 */
package com.mi.ai.search.business.answers;

import android.view.View;

import com.mi.ai.search.business.answers.bean.SuggestInfo;

public final class SuggestClickListener implements View.OnClickListener {

    public final int kind;
    public final SuggestAdapter adapter;
    public final SuggestInfo suggest;

    public SuggestClickListener(SuggestInfo suggestInfo, SuggestAdapter suggestAdapter, int i) {
        this.kind = i;
        this.suggest = suggestInfo;
        this.adapter = suggestAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SuggestInfo suggestInfo = this.suggest;
                if (suggestInfo != null) {
                    // The controller is read from the adapter at click time.
                    AlteFenInputController alteFenInputController = this.adapter.listener;
                    if (alteFenInputController != null) {
                        alteFenInputController.onSuggestionSelected(suggestInfo);
                        return;
                    }
                    return;
                }
                return;
            // Fill path, bound to the icon of type-1 rows.
            case 1:
                SuggestInfo suggestInfo2 = this.suggest;
                if (suggestInfo2 != null) {
                    AlteFenInputController alteFenInputController2 = this.adapter.listener;
                    if (alteFenInputController2 != null) {
                        alteFenInputController2.fillSuggestion(suggestInfo2);
                        return;
                    }
                    return;
                }
                return;
            // Select path for the text of type-2 rows, handled the same as kind 0.
            case 2:
                SuggestInfo suggestInfo3 = this.suggest;
                if (suggestInfo3 != null) {
                    AlteFenInputController alteFenInputController3 = this.adapter.listener;
                    if (alteFenInputController3 != null) {
                        alteFenInputController3.onSuggestionSelected(suggestInfo3);
                        return;
                    }
                    return;
                }
                return;
            // Kind 3 and any unknown kind fill, as kind 1 does.
            default:
                SuggestInfo suggestInfo4 = this.suggest;
                if (suggestInfo4 != null) {
                    AlteFenInputController alteFenInputController4 = this.adapter.listener;
                    if (alteFenInputController4 != null) {
                        alteFenInputController4.fillSuggestion(suggestInfo4);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
