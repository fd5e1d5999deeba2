package app.finder.adapter;

import android.text.TextUtils;
import androidx.recyclerview.widget.RecyclerView;
import app.ad.SerializingBuffer;
import app.delegate.CardBinder;
import app.observer.DataChangeCallback;
import app.perf.PerformanceTracker;
import app.search.animation.SearchContainerHolder;
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;
import search.sections.EntityListSection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The onChanged reactions of SearchResultObserver types 1 and 2 (a data-change callback, a card
 * binder's buffers); nothing in the project creates those types. Kept here whole, left out of the
 * build.
 */
public final class SearchResultObserverLib {
    public int type;
    public Object mTarget;

    public void onChanged() {
        switch (this.type) {
            case 1:
                ((DataChangeCallback) this.mTarget).onDataChanged(true);
                return;

            case 2:
                CardBinder binder = (CardBinder) this.mTarget;
                // The array is replaced at items.size(), which drops all previously held buffers.
                binder.buffers = new SerializingBuffer[binder.items.size()];
                return;

        }
    }
}
