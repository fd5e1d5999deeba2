package app.history;

import app.coroutine2.Unit;

import app.dispatch2.AppUtils;

import app.util5.CommonUtils;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import continuation.Continuation;

import coroutines.internal.SuspendLambdaImpl;

import functions.Function2;

import kc.CoroutineSingletons;

import scope.CoroutineScope;

import tasks.KeyedCallable;

/**
 * Runs a keyword-keyed write on the history database inside a transaction.
 */
public final class DeleteHistoryCoroutine extends SuspendLambdaImpl implements Function2 {
    public final String keyword;

    public DeleteHistoryCoroutine(String keyword, Continuation continuation) {
        super(2, continuation);
        this.keyword = keyword;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance with the same keyword.
        return new DeleteHistoryCoroutine(this.keyword, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteHistoryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.checkResult(obj);
        HistoryDao dao = HistoryDatabaseHolder.instance.getDao();
        // getClass() throws NullPointerException if the dao is null, before the transaction
        // starts.
        dao.getClass();
        // Uses KeyedCallable variant 11; HistoryTask's lookup uses variant 12 with the same
        // keyword.
        AppUtils.executeTransaction((HistoryDataBase_Impl) dao.database, false, true, new KeyedCallable(this.keyword, 11));
        return Unit.INSTANCE;
    }
}
