/*
 * A coroutine body laid out in the Kotlin suspend-lambda scheme. create makes a fresh instance for
 * a continuation, invoke builds one and runs it at once, and invokeSuspend does the save. The
 * scope argument is ignored, and only the bean captured at construction is carried over.
 */
package com.mi.ai.search.business.answers;

import com.mi.ai.search.business.answers.bean.AlteFenBean;

import app.image.ImageUtils;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Saves one AlteFenBean through ImageUtils inside a coroutine. The body never suspends.
 */
public final class BeanSaveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AlteFenBean bean;

    public BeanSaveCoroutine(AlteFenBean alteFenBean, Continuation continuation) {
        // Arity 2 matches Function2's two arguments, the scope and the continuation.
        super(2, continuation);
        this.bean = alteFenBean;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new BeanSaveCoroutine(this.bean, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call gets its own instance bound to the given continuation. The value from
        // invokeSuspend is discarded and Unit is returned.
        BeanSaveCoroutine beanSaveCoroutine = (BeanSaveCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        beanSaveCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // This rethrows if the coroutine was resumed with a failure, so the save does not run
        // after an error.
        ResultKt.throwOnFailure(obj);
        ImageUtils.saveAnswer(this.bean);
        return Unit.INSTANCE;
    }
}
