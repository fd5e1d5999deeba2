/*
 * A suspend lambda compiled into a state machine. invoke builds a fresh instance through create
 * and runs invokeSuspend. invokeSuspend starts the suggestion query once, then either returns the
 * suspension marker or finishes with Unit.
 */
package com.mi.ai.search.business.answers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The coroutine that SearchRunnable launches: one input-suggestion query for the typed text,
 * run through AlteFenViewModel.querySuggestItemList.
 */
public final class QuerySuggestCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AlteFenViewModel viewModel;
    public final String query;
    /**
     * Resume point: 0 before the query starts, 1 once it has been started.
     */
    public int label;

    public QuerySuggestCoroutine(AlteFenViewModel alteFenViewModel, String str, Continuation continuation) {
        super(2, continuation);
        this.viewModel = alteFenViewModel;
        this.query = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new QuerySuggestCoroutine(this.viewModel, this.query, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create gives a new instance at label 0, so each invoke runs the query anew with the
        // captured viewModel and query.
        return ((QuerySuggestCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                // Rethrows if the coroutine was started with a failure result.
                ResultKt.throwOnFailure(obj);
                // Set before the call, so a resume after suspension enters case 1 instead of
                // issuing the query again.
                this.label = 1;
                if (QuerySuggestCoroutineKt.querySuggestItemList(this.viewModel, this.query, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // On resume, a failure from the query is rethrown here.
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
