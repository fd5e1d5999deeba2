/*
 * Runs a fixed DispatchFunction against the history database as a two-argument coroutine body.
 * create and invoke clone the lambda for each start, as the other history coroutines do.
 * invokeSuspend rethrows a failed incoming result, then blocks on DBUtil.performBlocking with the
 * writable, in-transaction flags and returns Unit without suspending.
 */
package app.history;

import app.async.DispatchFunction;

import kotlin.Unit;

import androidx.room.util.DBUtil;

import kotlin.ResultKt;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

public final class ClearHistoryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Unlike its siblings, arity comes from the caller; create always passes 2, matching
     * Function2.
     */
    public ClearHistoryCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ClearHistoryCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearHistoryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        HistoryDao dao = HistoryDatabaseHolder.instance.historyDao();
        DispatchFunction function = new DispatchFunction(27);
        DBUtil.performBlocking((HistoryDataBase_Impl) dao.database, false, true, function);
        return Unit.INSTANCE;
    }
}
