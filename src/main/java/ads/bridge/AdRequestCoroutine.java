package ads.bridge;

import z4.AdLoadCallback;

import ads_mobile_sdk.zzaqs;
import ads_mobile_sdk.zzark;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Coroutine which hands the load callback to the ad request.
 */
public final class AdRequestCoroutine extends SuspendLambda implements Function1<Object, Object> {

    /** The request. */
    public final zzark request;
    
    /** The load callback. */
    public final AdLoadCallback scope;

    /**
     * Instantiates a new ad request coroutine.
     *
     * @param request the request
     * @param scope the load callback
     * @param continuation the continuation
     */
    public AdRequestCoroutine(zzark request, AdLoadCallback scope, Continuation continuation) {
        super(1, continuation);
        this.request = request;
        this.scope = scope;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new AdRequestCoroutine(request, scope, continuation);
    }

    @Override
    public final Object invoke(Object o) {
        // Each call builds a fresh coroutine from the given continuation. The body runs once, its
        // result is discarded, and unit is returned.
        AdRequestCoroutine coroutine = (AdRequestCoroutine) create((Continuation) o);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // This runs before the callback is built, so anything it throws leaves the request
        // untouched.
        ResultKt.throwOnFailure(obj);
        // FIRST_FACTORY has kind 0, which builds an InterstitialAdWrapper from an InternalInterstitialAd.
        ProcessorFactory factory = ProcessorFactory.FIRST_FACTORY;
        zzaqs callback = new zzaqs(scope, factory);
        request.zzz(callback);
        // This never returns the suspended marker. The request is started and unit is returned at
        // once.
        return Unit.INSTANCE;
    }
}
