/*
 * Wraps one ad-load step as a one-argument coroutine body. invoke builds a fresh copy bound to the
 * given continuation and runs invokeSuspend, which hands the request to adsService without
 * suspending and finishes with Unit.
 */
package app.ads5;

import ads.bridge.ProcessorFactory;

import ads_mobile_sdk.zznc;
import ads_mobile_sdk.zznj;

import adsbase.AdRequest;

import kotlin.Unit;

import app.util5.CommonUtils;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class AdLoadContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final zznj adsService;
    public final AdRequest request;

    public AdLoadContinuation(zznj adsService, AdRequest request, Continuation continuation) {
        super(1, continuation);
        this.adsService = adsService;
        this.request = request;
    }

    @Override
    public final Continuation create(Continuation completion) {
        // Copies both captured fields, so each started coroutine gets its own instance tied to
        // completion.
        return new AdLoadContinuation(adsService, this.request, completion);
    }

    @Override
    public final Object invoke(Object obj) {
        return ((AdLoadContinuation) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.checkResult(obj);
        zznj adsLoader = this.adsService;
        AdRequest request = this.request;
        // The request is paired with ProcessorFactory.THIRD_FACTORY in a zznc before being passed
        // to zzz.
        adsLoader.zzz(new zznc(request, ProcessorFactory.THIRD_FACTORY));
        return Unit.INSTANCE;
    }
}
