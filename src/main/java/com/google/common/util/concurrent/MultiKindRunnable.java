/*
 * Runs one of several unrelated actions chosen by the kind code g, with i and h cast to whatever
 * that kind expects. Kind 9 subscribes the observer in h to the source of the DelayedObservable in
 * i. Kind 12 looks up the preference key in h among the cards of the SearchSettingsFragment in i.
 * It then selects that card, or scrolls to it first. Other kinds do nothing.
 */
package com.google.common.util.concurrent;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.search.config.DelayedObservable;
import app.search.config.DisposableObserver;
import app.delegate.CardBinder;
import prefs.CardScrollListener;
import prefs.CardScrollRunnable;
import app.search.settings.SearchSettingsFragment;
import touch.CardTouchListener;

public final class MultiKindRunnable implements Runnable {
    public final int g;
    public Object h;
    public Object i;

    /**
     * The second argument is stored in i and the third in h, so the two operands are swapped
     * relative to the field order.
     */
    public MultiKindRunnable(int kind, Object obj, Object obj2, boolean z) {
        this.g = kind;
        this.i = obj;
        this.h = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.g) {
            case 9:
                ((DelayedObservable) this.i).source.subscribe((DisposableObserver) this.h);
                return;
            case 12:
                CardBinder cardBinder = ((SearchSettingsFragment) this.i).cardBinder;
                if (cardBinder != null) {
                    RecyclerView recyclerView = ((SearchSettingsFragment) this.i).recyclerView;
                    int selected = cardBinder.selectedPosition;
                    // Proceeds only while selectedPosition is -1 and the fragment has a
                    // RecyclerView; otherwise the run ends without doing anything.
                    if (selected != -1 || recyclerView == null) {
                        return;
                    }
                    String key = (String) this.h;
                    // A null or empty key also ends the run, as does a key that matches no item
                    // below.
                    if (!TextUtils.isEmpty(key)) {
                        int size = cardBinder.items.size();
                        int position = -1;
                        // The first match wins: if items 2 and 5 share the key, position is 2.
                        for (int index = 0; index < size; index++) {
                            if (TextUtils.equals(key, ((Preference) cardBinder.items.get(index)).getKey())) {
                                position = index;
                                break;
                            }
                        }
                        if (position < 0) {
                            return;
                        }
                        if (cardBinder.touchListener == null) {
                            cardBinder.touchListener = new CardTouchListener(cardBinder, 1);
                        }
                        if (cardBinder.scrollListener == null) {
                            cardBinder.scrollListener = new CardScrollListener(cardBinder);
                        }
                        recyclerView.setOnTouchListener(cardBinder.touchListener);
                        recyclerView.addOnScrollListener(cardBinder.scrollListener);
                        // A position that has no laid-out view yields null and goes straight to
                        // the scrolling path.
                        View targetView = recyclerView.getLayoutManager().findViewByPosition(position);
                        boolean fullyVisible = false;
                        if (targetView != null) {
                            Rect rect = new Rect();
                            targetView.getGlobalVisibleRect(rect);
                            // A 200-pixel card showing only 120 pixels on screen gives 120 < 200,
                            // so it is not fully visible.
                            fullyVisible = rect.height() >= targetView.getHeight();
                        }
                        if (fullyVisible) {
                            cardBinder.selectedPosition = position;
                            RecyclerView recyclerView2 = cardBinder.recyclerView;
                            if (recyclerView2 != null) {
                                // The current item animator is stored in savedItemAnimator and
                                // cleared before the change notification for the selected card.
                                cardBinder.savedItemAnimator = recyclerView2.getItemAnimator();
                                cardBinder.recyclerView.setItemAnimator(null);
                            }
                            cardBinder.notifyItemChanged(cardBinder.selectedPosition);
                            return;
                        }
                        // Targets that are not fully visible are scrolled into view.
                        // selectedPosition is not set here; it is left to the CardScrollRunnable
                        // registered with the position.
                        recyclerView.smoothScrollToPosition(position);
                        recyclerView.addOnScrollListener(new CardScrollRunnable(cardBinder, position));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
