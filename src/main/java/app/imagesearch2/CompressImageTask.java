/*
 * Compresses the image behind a Uri and passes the bytes to the view model's upload step, along
 * with a SearchResultCallback that carries the view model and source tag. A failed compression is
 * logged and replaced by an empty byte array, so the upload is still attempted. invoke builds a
 * fresh instance through create and runs its body straight away; the body has no suspension point.
 */
package app.imagesearch2;

import kotlinx.coroutines.CoroutineScope;

import android.net.Uri;
import android.util.Log;

import app.dispatch5.SearchResultCallback;
import app.util5.CommonUtils;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class CompressImageTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageSearchViewModel viewModel;
    public final Uri uri;
    public final String sourceTag;

    public CompressImageTask(ImageSearchViewModel viewModel, Uri uri, String sourceTag, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.uri = uri;
        this.sourceTag = sourceTag;
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        // Copies the three captured values into a new instance bound to the given continuation;
        // the value argument is ignored.
        return new CompressImageTask(viewModel, uri, sourceTag, continuation);
    }

    @Override // Function2
    public final Object invoke(Object scope, Object continuation) {
        CompressImageTask task = (CompressImageTask) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The body's return value is discarded, and Unit is returned whatever happens.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        byte[] imageBytes;
        ImageSearchViewModel viewModel = this.viewModel;
        Uri uri = this.uri;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(result);

        try {
            imageBytes = this.viewModel.compressImage(viewModel.application, uri);
        } catch (Exception e) {
            Log.e("ImageSearchViewModel", "Compression error: " + e.getMessage());
            // The upload call still runs, with a zero-length payload.
            imageBytes = new byte[0];
        }

        this.viewModel.uploadImage(imageBytes, uri, new SearchResultCallback(4, viewModel, sourceTag));
        return Unit.INSTANCE;
    }
}
