package app.history;

import app.coroutine2.Unit;

import app.dispatch2.AppUtils;

import app.util5.CommonUtils;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import continuation.Continuation;

import coroutines.internal.SuspendLambdaImpl;

import functions.Function2;

import kc.CoroutineSingletons;

import scope.CoroutineScope;

/**
 * Records a keyword search at the given time, merging with any existing entry for that keyword.
 */
public final class AddHistoryCoroutine extends SuspendLambdaImpl implements Function2 {
    public final String keyword;
    public final long time;

    public AddHistoryCoroutine(String keyword, long time, Continuation continuation) {
        super(2, continuation);
        this.keyword = keyword;
        this.time = time;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance with the same keyword and time.
        return new AddHistoryCoroutine(this.keyword, this.time, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AddHistoryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.checkResult(obj);
        HistoryDao dao = HistoryDatabaseHolder.instance.getDao();
        History history = new History(null, this.keyword, new Long(this.time));
        // getClass() throws NullPointerException if the dao is null, before any transaction
        // starts.
        dao.getClass();
        // Operation 0 looks the keyword up first, so repeating a keyword updates its time instead
        // of inserting a duplicate.
        AppUtils.executeTransaction((HistoryDataBase_Impl) dao.database, false, true, new HistoryTask(dao, history, 0));
        return Unit.INSTANCE;
    }
}
