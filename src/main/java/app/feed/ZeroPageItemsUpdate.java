/*
 * Coroutine body that moves the zero page's adapter to a new item list. It diffs the new items
 * against the adapter's current ones, dispatches the changes and then stores the new list. create
 * builds a fresh instance with the same page and items for each start, and invoke creates one and
 * runs it at once.
 */
package app.feed;

import kotlin.Unit;
import app.search.adapter.SearchResultAdapter;
import app.search7.ToggleDiffCallback;
import app.util5.CommonUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public final class ZeroPageItemsUpdate extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SearchZeroPage page;
    public final ArrayList items;

    public ZeroPageItemsUpdate(SearchZeroPage page, ArrayList items, Continuation continuation) {
        super(2, continuation);
        this.page = page;
        this.items = items;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ArrayList items = this.items;
        return new ZeroPageItemsUpdate(this.page, items, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((ZeroPageItemsUpdate) this.create((CoroutineScope) value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown here, before any adapter work.
        CommonUtils.throwOnFailure(result);
        SearchResultAdapter adapter = this.page.zeroPageAdapter;
        // With no adapter yet, nothing is diffed and null is returned instead of Unit.
        if (adapter != null) {
            List list = adapter.currentItems;
            ArrayList items = this.items;
            // The diff reads currentItems before submitItems replaces them. Move detection is on,
            // so reordered items are dispatched as moves.
            DiffUtil.calculateDiff(new ToggleDiffCallback(items, list), true).dispatchUpdatesTo(adapter);
            adapter.submitItems(items);
            return Unit.INSTANCE;
        } else {
            return null;
        }
    }
}
