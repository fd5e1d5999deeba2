/*
 * Records one search keyword with its timestamp in the history database as a two-argument
 * coroutine body. invoke clones the lambda for the given continuation. invokeSuspend rethrows a
 * failed incoming result, fetches the DAO from HistoryDatabaseHolder and runs HistoryTask
 * operation 0 in a writable transaction, which either inserts a row or refreshes the time of the
 * one found by keyword. Nothing suspends: the call blocks until the database work ends.
 */
package app.history;

import kotlin.Unit;

import androidx.room.util.DBUtil;

import kotlin.ResultKt;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

public final class AddHistoryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String keyword;
    public final long time;

    public AddHistoryCoroutine(String keyword, long time, Continuation continuation) {
        super(2, continuation);
        this.keyword = keyword;
        this.time = time;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AddHistoryCoroutine(this.keyword, this.time, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AddHistoryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        HistoryDao dao = HistoryDatabaseHolder.instance.historyDao();
        History history = new History(null, this.keyword, new Long(this.time));
        // getClass() throws NullPointerException on a null DAO before any database work starts.
        dao.getClass();
        DBUtil.performBlocking((HistoryDataBase_Impl) dao.database, false, true, new HistoryTask(dao, history, 0));
        return Unit.INSTANCE;
    }
}
