/*
 * A two-argument suspend lambda whose body never suspends: it rethrows a failed result and
 * otherwise returns Unit.
 */
package app.coroutine;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

public final class PairSuspendBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each call builds a fresh instance with arity 2, bound to the given completion; the first
        // argument is not kept because the body never reads it.
        return new PairSuspendBlock(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Goes straight through create and invokeSuspend, so a call returns Unit at once; a scope
        // that is not a CoroutineScope fails the cast.
        return ((PairSuspendBlock) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }

    public PairSuspendBlock(int arity, Continuation completion) {
        super(arity, completion);
    }
}
