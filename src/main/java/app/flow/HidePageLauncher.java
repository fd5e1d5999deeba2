/*
 * A two-argument suspend lambda that, given a coroutine scope, launches a child coroutine in it
 * running a SearchInAppAdapter built from the captured listener, page adapter and function value.
 * It returns whatever CoroutineLauncher.launch returns. create copies the three captured values
 * into a fresh instance bound to the new continuation and stores the scope argument. invoke calls
 * create and then invokeSuspend on the new instance, so scope is always set before invokeSuspend
 * reads it.
 */
package app.flow;

import kotlin.Unit;
import app.expression.FunctionValue;
import app.feed.AdResultListener;
import app.feed.NewsCardPageAdapter;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.CoroutineScope;

public final class HidePageLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Receiver passed to create; invokeSuspend casts it to CoroutineScope, so it must hold a scope
     * by then.
     */
    public Object scope;

    public HidePageLauncher(AdResultListener adResultListener, Continuation continuation, NewsCardPageAdapter newsCardPageAdapter, FunctionValue functionValue) {
        super(2, continuation);
        this.source = adResultListener;
        this.config = newsCardPageAdapter;
        this.target = functionValue;
    }

    public final AdResultListener source;
    public final NewsCardPageAdapter config;
    public final FunctionValue target;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call builds a new instance, so separate invocations never share the scope field.
        HidePageLauncher hidePageLauncher = new HidePageLauncher(this.source, continuation, this.config, this.target);
        hidePageLauncher.scope = obj;
        return hidePageLauncher;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HidePageLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure, before anything is launched.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;

        // Only the scope and the block vary here; the other launch arguments are fixed values.
        return CoroutineLauncher.launch(coroutineScope, null, null, new SearchInAppAdapter(this.source, null, this.config, this.target), 3);
    }
}
