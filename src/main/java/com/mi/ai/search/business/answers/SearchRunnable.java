/*
 * Starts a suggestion query for the stored text on the view model's coroutine scope. Null or empty
 * text does nothing. Otherwise QuerySuggestCoroutine runs on the Default dispatcher and is
 * cancelled along with the view model's scope.
 */
package com.mi.ai.search.business.answers;

import android.text.TextUtils;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SearchRunnable implements Runnable {

    public final AlteFenViewModel owner;
    public final String text;

    public SearchRunnable(AlteFenViewModel alteFenViewModel, String str) {
        this.owner = alteFenViewModel;
        this.text = str;
    }

    @Override
    public final void run() {
        String str = this.text;
        AlteFenViewModel alteFenViewModel = this.owner;
        // A null owner throws NullPointerException here, before the text check.
        alteFenViewModel.getClass();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        BuildersKt.launch(ViewModelKt.getViewModelScope(alteFenViewModel), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new QuerySuggestCoroutine(alteFenViewModel, str, null));
    }
}
