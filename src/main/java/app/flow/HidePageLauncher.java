package app.flow;

import app.coroutine2.Unit;
import app.expression.FunctionValue;
import app.feed.AdResultListener;
import app.feed.NewsCardPageAdapter;
import app.functions.Function2;
import app.util5.CommonUtils;
import coroutines.Continuation;
import coroutines.internal.SuspendLambdaImpl;
import kc.CoroutineSingletons;
import coroutines.scope.CoroutineLauncher;
import coroutines.scope.CoroutineScope;

/**
 * Same shape as ShowPageLauncher, but the launched child runs SearchInAppAdapter instead of a hide
 * coroutine class.
 */
public final class HidePageLauncher extends SuspendLambdaImpl implements Function2 {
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
        // A fresh instance per call keeps each invocation's scope separate.
        HidePageLauncher hidePageLauncher = new HidePageLauncher(this.source, continuation, this.config, this.target);
        hidePageLauncher.scope = obj;
        return hidePageLauncher;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a CoroutineScope, otherwise the cast throws
        // ClassCastException.
        return ((HidePageLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;

        // Returns the launch result immediately; this lambda never suspends.
        return CoroutineLauncher.launch$default(coroutineScope, null, null, new SearchInAppAdapter(this.source, null, this.config, this.target), 3);
    }
}
