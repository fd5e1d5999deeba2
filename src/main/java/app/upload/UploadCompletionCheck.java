/*
 * Coroutine body that checks a picked-file list and tells the callback whether every file already
 * has a non-empty upload id. create and invoke follow the suspend-lambda pattern: invoke builds a
 * fresh copy bound to the given continuation and runs its body once with Unit. The body never
 * suspends. It looks for the first file without an id and reports false if one exists. Otherwise
 * it reports true, and an empty list also gives true.
 */
package app.upload;

import com.mi.ai.search.business.answers.AnswerRequestCallback;
import com.mi.ai.search.business.answers.bean.FileInfo;
import com.mi.ai.search.business.answers.bean.PickFileBean;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.util5.CommonUtils;

import java.util.Iterator;

/** Reports true to the callback when every picked file has an upload id, false otherwise. */
public final class UploadCompletionCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PickFileBean pickFileBean;
    public final AnswerRequestCallback callback;

    public UploadCompletionCheck(PickFileBean pickFileBean, AnswerRequestCallback answerRequestCallback, Continuation continuation) {
        super(2, continuation);
        this.pickFileBean = pickFileBean;
        this.callback = answerRequestCallback;
    }

    @Override // suspending.SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new UploadCompletionCheck(this.pickFileBean, this.callback, continuation);
    }

    @Override // functions.Function2
    public final Object invoke(Object scope, Object completion) {
        return ((UploadCompletionCheck) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // suspending.SuspendLambda
    public final Object invokeSuspend(Object result) {
        Object next;
        String uploadId;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(result);
        Iterator it = ((Iterable) this.pickFileBean.getFileList()).iterator();
        // The loop stops at the first file whose upload id is null or empty and leaves that file
        // in next. If the iterator runs out, next is null.
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            uploadId = ((FileInfo) next).getUploadId();
            if (uploadId == null || uploadId.length() == 0) {
                break;
            }
        }
        FileInfo fileInfo = (FileInfo) next;
        Unit unit = Unit.INSTANCE;
        AnswerRequestCallback answerRequestCallback = this.callback;
        // A found file means an upload id is still missing. For example, ids ["a", ""] stop on the
        // second file and report false, while ["a", "b"] report true.
        if (fileInfo != null) {
            answerRequestCallback.invoke(Boolean.FALSE);
        } else {
            answerRequestCallback.invoke(Boolean.TRUE);
        }
        // Returns Unit rather than COROUTINE_SUSPENDED, so the coroutine completes at once.
        return unit;
    }
}
