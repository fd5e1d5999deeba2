package app.coroutine;

import app.coroutine2.Unit;

import coroutines.internal.SuspendLambdaImpl;

import coroutines.context.Continuation;

import kc.CoroutineSingletons;

import coroutines.functions.Function1;

import app.util5.CommonUtils;

/**
 * A one-argument suspend block with no body beyond the result check. It completes with Unit and
 * never suspends.
 */
public final class SingleSuspendBlock extends SuspendLambdaImpl implements Function1 {
    @Override
    public final Continuation create(Continuation continuation) {
        return new SingleSuspendBlock(1, continuation);
    }

    @Override
    public final Object invoke(Object completion) {
        // Each call runs a fresh instance immediately with Unit.
        return ((SingleSuspendBlock) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(result);
        return Unit.INSTANCE;
    }

    public SingleSuspendBlock(int arity, Continuation completion) {
        super(arity, completion);
    }
}
