package app.history;

import app.async.DispatchFunction;

import app.coroutine2.Unit;

import app.dispatch2.AppUtils;

import app.util5.CommonUtils;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.HistoryDataBase_Impl;

import continuation.Continuation;

import coroutines.internal.SuspendLambdaImpl;

import functions.Function2;

import kc.CoroutineSingletons;

import scope.CoroutineScope;

public final class ClearHistoryCoroutine extends SuspendLambdaImpl implements Function2 {
    /**
     * Arity comes from the caller, but create always passes 2.
     */
    public ClearHistoryCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored; nothing is captured, so every instance is the same.
        return new ClearHistoryCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearHistoryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.checkResult(obj);
        HistoryDao dao = HistoryDatabaseHolder.instance.getDao();
        // All the work is in DispatchFunction(27); this coroutine only wraps it in a transaction.
        DispatchFunction function = new DispatchFunction(27);
        // Runs on the dao's database and returns Unit without suspending.
        AppUtils.executeTransaction((HistoryDataBase_Impl) dao.database, false, true, function);
        return Unit.INSTANCE;
    }
}
