package app.coroutine;

import coroutines.scope.CoroutineScope;

import app.coroutine2.Unit;

import coroutines.internal.SuspendLambdaImpl;

import coroutines.context.Continuation;

import kc.CoroutineSingletons;

import coroutines.functions.Function2;

import app.util5.CommonUtils;

/**
 * A two-argument suspend block with no body beyond the result check. It completes with Unit and
 * never suspends.
 */
public final class PairSuspendBlock extends SuspendLambdaImpl implements Function2 {
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value is ignored; each call gets a fresh instance.
        return new PairSuspendBlock(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the new instance immediately with Unit as its resume value.
        return ((PairSuspendBlock) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(result);
        return Unit.INSTANCE;
    }

    public PairSuspendBlock(int arity, Continuation completion) {
        super(arity, completion);
    }
}
