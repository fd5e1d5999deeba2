/*
 * Runs one keyword-based write against the history database as a two-argument coroutine body.
 * invoke clones the lambda with the same keyword for the given continuation. invokeSuspend
 * rethrows a failed incoming result, fetches the DAO from HistoryDatabaseHolder and blocks on
 * DBUtil.performBlocking in a writable transaction, with a KeyedCallable built from the keyword
 * and 11. It returns Unit without ever suspending.
 */
package app.history;

import kotlin.Unit;

import androidx.room.util.DBUtil;

import kotlin.ResultKt;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

import tasks.KeyedCallable;

public final class DeleteHistoryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String keyword;

    public DeleteHistoryCoroutine(String keyword, Continuation continuation) {
        super(2, continuation);
        this.keyword = keyword;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteHistoryCoroutine(this.keyword, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteHistoryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        HistoryDao dao = HistoryDatabaseHolder.instance.historyDao();
        // Throws NullPointerException on a null DAO before the database is touched.
        dao.getClass();
        DBUtil.performBlocking((HistoryDataBase_Impl) dao.database, false, true, new KeyedCallable(this.keyword, 11));
        return Unit.INSTANCE;
    }
}
