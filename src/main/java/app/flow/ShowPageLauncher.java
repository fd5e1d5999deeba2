/*
 * A two-argument suspend lambda that, given a coroutine scope, launches a child coroutine in it
 * running a ShowPageCoroutine built from the captured listener, page adapter and function value.
 * It returns whatever CoroutineLauncher.launch returns. create copies the captured values into a
 * fresh instance tied to the new continuation and records the scope argument. invoke runs create
 * and then invokeSuspend on that instance, so invokeSuspend always finds scope set.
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

public final class ShowPageLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Receiver passed to create; invokeSuspend casts it to CoroutineScope, so it must hold a scope
     * by that point.
     */
    public Object scope;

    public ShowPageLauncher(AdResultListener adResultListener, Continuation continuation, NewsCardPageAdapter newsCardPageAdapter, FunctionValue functionValue) {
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
        // A new instance per call keeps concurrent invocations from overwriting one shared scope.
        ShowPageLauncher showPageLauncher = new ShowPageLauncher(this.source, continuation, this.config, this.target);
        showPageLauncher.scope = obj;
        return showPageLauncher;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowPageLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, so no coroutine is launched.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;

        // Only the scope and the block vary; the remaining launch arguments are fixed.
        return CoroutineLauncher.launch(coroutineScope, null, null, new ShowPageCoroutine(this.source, null, this.config, this.target), 3);
    }
}
