/*
 * Coroutine body that starts an image scan for a captured picture. It carries the activity, the
 * image Uri and its bytes. When run, it hands all three to ImageSearchCameraActivity.startScan
 * without suspending.
 */
package app.imagesearch;

import kotlinx.coroutines.CoroutineScope;

import android.net.Uri;

import kotlin.Unit;

import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

/**
 * 处理拍摄图片的协程
 *
 */
public final class SaveImageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageSearchCameraActivity activity;
    public final Uri uri;
    public final byte[] imageBytes;

    public SaveImageCoroutine(ImageSearchCameraActivity activity, Uri uri, byte[] imageBytes, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.uri = uri;
        this.imageBytes = imageBytes;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets a fresh instance bound to the supplied continuation with the same
        // captured arguments. The value argument is ignored.
        return new SaveImageCoroutine(this.activity, this.uri, this.imageBytes, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // This is the entry point when the lambda is called with a scope and a continuation: it
        // builds a fresh instance and runs invokeSuspend with Unit.
        return ((SaveImageCoroutine) this.create((CoroutineScope) scope, (Continuation) continuation))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here before any work, so startScan never runs after a
        // failure.
        ResultKt.throwOnFailure(result);
        ImageSearchCameraActivity.startScan(this.activity, this.uri, this.imageBytes);
        // It returns Unit rather than the suspended marker, so the coroutine completes in a single
        // step.
        return Unit.INSTANCE;
    }
}
