/*
 * A one-argument suspend lambda with an empty body: invokeSuspend rethrows a failed result, and
 * otherwise returns Unit without suspending.
 */
package app.coroutine;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function1;

import kotlin.ResultKt;

public final class SingleSuspendBlock extends SuspendLambda implements Function1<Object, Object> {
    @Override
    public final Continuation create(Continuation continuation) {
        return new SingleSuspendBlock(1, continuation);
    }

    @Override
    public final Object invoke(Object completion) {
        // A new instance is created for each call, so each invocation runs with its own
        // continuation state.
        return ((SingleSuspendBlock) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }

    public SingleSuspendBlock(int arity, Continuation completion) {
        super(arity, completion);
    }
}
