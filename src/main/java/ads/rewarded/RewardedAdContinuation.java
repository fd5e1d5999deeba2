/*
 * Coroutine body that attaches a load callback to a rewarded ad when it runs. RewardedAdLoader
 * creates it with a null completion and passes it to a requester. create copies the captured ad
 * and callback onto a new completion, and invoke runs that copy straight through invokeSuspend,
 * which never suspends.
 */
package ads.rewarded;

import ads.bridge.ProcessorFactory;

import ads_mobile_sdk.zzbrs;
import ads_mobile_sdk.zzbry;

import kotlin.Unit;

import kotlin.ResultKt;

import z4.AdLoadCallback;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class RewardedAdContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final zzbry rewardedAd;
    public final AdLoadCallback callback;

    public RewardedAdContinuation(zzbry rewardedAd, AdLoadCallback callback, Continuation completion) {
        super(1, completion);
        this.rewardedAd = rewardedAd;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new RewardedAdContinuation(rewardedAd, callback, completion);
    }

    @Override
    public final Object invoke(Object o) {
        RewardedAdContinuation continuation = (RewardedAdContinuation) create((Continuation) o);
        continuation.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        // Rethrows if the resumed value carries a failure, so a failed resume never reaches the
        // ad.
        ResultKt.throwOnFailure(result);

        // Wraps callback and ProcessorFactory.SECOND_FACTORY in a zzbrs and passes it to
        // rewardedAd.zzz; this is the body's only work before it returns Unit.
        rewardedAd.zzz(new zzbrs(callback, ProcessorFactory.SECOND_FACTORY));

        return Unit.INSTANCE;
    }
}
