/*
 * Coroutine body that uploads each picked file still missing an upload id, blocks until the
 * uploads finish, then checks the list again on the main dispatcher. It first counts the pending
 * files and sizes a CountDownLatch to that count. The latch is stored on the shared ImageUploader
 * before any upload starts. Each pending file gets its own ImageCompressTask on a separate scope,
 * and each task receives that uploader. The body then waits on the latch and launches
 * UploadCompletionCheck in the view model's scope, which reports true or false. With nothing
 * pending, the callback gets true at once.
 */
package app.upload;

import android.content.Context;

import androidx.lifecycle.O_2;

import com.mi.ai.search.business.answers.AlteFenViewModel;
import com.mi.ai.search.business.answers.AnswerRequestCallback;
import com.mi.ai.search.business.answers.bean.FileInfo;
import com.mi.ai.search.business.answers.bean.PickFileBean;

import config.AnswerConfig;

import kotlin.coroutines.Continuation;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.CoroutineScope;
import coroutines.Dispatchers;

import coroutinesinternal.MainDispatcherLoader;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.Unit;

import app.ui.util.UiUtils;

import scheduling.CoroutineContextHolder;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import uploader.ImageUploader;

import app.util5.CommonUtils;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * Starts an upload for every picked file that has no upload id yet, waits for all of them
 * and then checks the result on the view model's scope.
 */
public final class UploadImagesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PickFileBean pickFileBean;
    public final AnswerRequestCallback callback;
    public final ImageUploader uploader;

    public UploadImagesTask(AnswerRequestCallback answerRequestCallback, PickFileBean pickFileBean, ImageUploader uploader, Continuation continuation) {
        super(2, continuation);
        this.callback = answerRequestCallback;
        this.pickFileBean = pickFileBean;
        this.uploader = uploader;
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new UploadImagesTask(this.callback, this.pickFileBean, this.uploader, continuation);
    }

    @Override // functions.Function2
    public final Object invoke(Object scope, Object completion) {
        return ((UploadImagesTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(result);
        Context context = AnswerConfig.context;
        Unit unit = Unit.INSTANCE;
        // Without a context the body ends here, and the callback is never invoked.
        if (context == null) {
            return unit;
        }
        PickFileBean pickFileBean = this.pickFileBean;
        // This first pass only counts, because the latch must know its size before any upload
        // starts. For example, ids ["x", null, ""] give pendingTotal 2.
        int pendingTotal = 0;
        for (Object item : (Iterable) pickFileBean.getFileList()) {
            String id = ((FileInfo) item).getUploadId();
            if (id == null || id.length() == 0) {
                pendingTotal++;
            }
        }
        CountDownLatch latch = new CountDownLatch(pendingTotal);
        // With nothing pending, the latch is not handed over, and the uploader keeps whatever
        // latch it had before.
        if (pendingTotal != 0) {
            this.uploader.latch = latch;
        }
        // The second pass uses the same null-or-empty test as the count. The number of launched
        // tasks therefore matches the latch count, provided the list and its ids stay the same
        // between the two passes.
        Iterator it = ((Iterable) pickFileBean.getFileList()).iterator();
        int pendingCount = 0;
        while (true) {
            boolean hasNext = it.hasNext();
            AnswerRequestCallback answerRequestCallback = this.callback;
            ImageUploader imageUploader = this.uploader;
            if (!hasNext) {
                // pendingCount is at least 1 here. latch.await blocks this coroutine's thread
                // instead of suspending, until the count reaches zero.
                if (pendingCount != 0) {
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early. The check below still runs and may
                        // report false for files that are still uploading.
                        e.printStackTrace();
                    }
                    UiUtils.logDebug("UploadImageTask", "upload images finish");
                    CoroutineScope viewModelScope = O_2.h((AlteFenViewModel) imageUploader.viewModel);
                    CoroutineContextHolder defaultDispatcher = Dispatchers.a;
                    // The outcome comes from UploadCompletionCheck rather than being assumed,
                    // because an upload may leave its id empty. That check runs on the main
                    // dispatcher inside the view model's scope.
                    CoroutineLauncher.launch(viewModelScope, MainDispatcherLoader.dispatcher, null, new UploadCompletionCheck(pickFileBean, answerRequestCallback, null), 2);
                } else {
                    // Every file already had an id, so success is reported directly, and no upload
                    // or latch is used.
                    answerRequestCallback.invoke(Boolean.TRUE);
                }
                return unit;
            }
            FileInfo fileInfo = (FileInfo) it.next();
            String uploadId = fileInfo.getUploadId();
            if (uploadId == null || uploadId.length() == 0) {
                // Each upload gets a fresh scope of its own, so it runs apart from this coroutine.
                // pendingCount rises once per launch.
                CoroutineLauncher.launch(CoroutineLauncher.createScope(Dispatchers.b), null, null, new ImageCompressTask(imageUploader, context, fileInfo, null), 3);
                pendingCount++;
            }
        }
    }
}
