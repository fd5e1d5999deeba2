/*
 * Wraps one call into the ads SDK as a Kotlin suspend lambda. invoke makes a fresh copy bound to
 * the given continuation and runs its body at once. The body has no suspension point, so it
 * finishes in a single step and returns Unit.
 */
package app.ads;

import adcore.RewardedAdLoadCallback;

import ads_mobile_sdk.zzbqo;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class AdsSuspendTask extends SuspendLambda implements Function1<Object, Object> {
    public final zzbqo adsSdk;
    public final RewardedAdLoadCallback loader;

    public AdsSuspendTask(zzbqo sdk, RewardedAdLoadCallback rewardedAdLoadCallback, Continuation continuation) {
        super(1, continuation);
        this.adsSdk = sdk;
        this.loader = rewardedAdLoadCallback;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new AdsSuspendTask(this.adsSdk, this.loader, continuation);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((AdsSuspendTask) create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(result);
        // After throwOnFailure on the incoming result, the loader is wrapped in a new
        // AdResultListener and handed to zzz; every copy made by create shares the same SDK object
        // and loader.
        this.adsSdk.zzz(new AdResultListener(this.loader));
        return Unit.INSTANCE;
    }
}
