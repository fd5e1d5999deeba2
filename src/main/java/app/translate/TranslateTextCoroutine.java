/*
 * Coroutine body that sends recognized text pieces for translation and posts the outcome to the
 * view model's translationResult. It builds a signed request from device parameters, the texts and
 * the chosen languages, then parses the reply into a TranslateContent. Failures post a
 * TranslateContent with status 1, success posts the parsed content with status 3, and a set
 * isCancelled flag drops the result.
 */
package app.translate;

import android.content.Context;
import android.util.Log;

import config.AnswerConfig;
import device.info.DeviceInfoHelper;
import network.RetrofitHelper;
import app.util5.CommonUtils;

import com.google.gson.Gson;
import com.mi.ai.search.business.imageSearch.model.TextInfo;
import com.mi.ai.search.business.imageSearch.model.TranslateContent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TranslateTextCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArrayList textInfos;
    public final ImageSearchViewModel viewModel;

    public TranslateTextCoroutine(ImageSearchViewModel viewModel, ArrayList text, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.textInfos = text;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // create copies the view model and text list into a fresh instance bound to the new
        // continuation.
        return new TranslateTextCoroutine(this.viewModel, this.textInfos, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TranslateTextCoroutine coroutine = (TranslateTextCoroutine) this.create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body runs to completion inside invoke and its return value is ignored, so invoke
        // always returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            CommonUtils.throwOnFailure(obj);
            Context context = AnswerConfig.context;
            Unit unit = Unit.INSTANCE;
            // Without an application context no request can be built, so a failure result is
            // posted at once.
            if (context == null) {
                viewModel.translationResult.postValue(new TranslateContent(1, null));
                return unit;
            }
            HashMap params = DeviceInfoHelper.getInfoParams(context);
            JSONObject params1 = new JSONObject();
            params1.put("type", 7);
            JSONArray arr = new JSONArray();
            ArrayList it = textInfos;
            // Each text becomes an object with one text field; two pieces a and b give msg as the
            // string [{"text":"a"},{"text":"b"}].
            for (Object info: it) {
                JSONObject obj2 = new JSONObject();
                obj2.put("text", ((TextInfo) info).getText());
                arr.put(obj2);
            }
            params1.put("msg", arr.toString());
            // Languages are read from the LiveData at this moment; an unset language leaves the
            // key out, since JSONObject.put with null removes the mapping.
            params1.put("inputLanguage", viewModel.inputLanguage.getValue());
            params1.put("outputLanguage", viewModel.outputLanguage.getValue());
            Log.d("ImageSearchViewModel", "translate: " + params1);

            try {
                String aiChatCueUrl = RetrofitHelper.aiChatCueUrl;
                String token = this.viewModel.authProvider != null ? ((AnswerConfig) this.viewModel.authProvider).getToken() : null;
                String requestSigned = RetrofitHelper.requestSigned(aiChatCueUrl, params, token, params1.toString());
                // The flag is checked after the blocking request, so a cancelled translation still
                // sends its request but posts nothing.
                if (this.viewModel.isCancelled) {
                    return Unit.INSTANCE;
                }
                Log.d("ImageSearchViewModel", "imageSearch: result: "+requestSigned);
                if (requestSigned == null) {
                    viewModel.translationResult.postValue(new TranslateContent(1, null));
                    return Unit.INSTANCE;
                }

                TranslateContent entity = new Gson().fromJson(requestSigned, TranslateContent.class);
                // A null parse result posts nothing, and a reply with no translations is reported
                // as a failure.
                if (entity != null) {
                    if (this.viewModel.isCancelled) {
                        return unit;
                    }
                    entity.setStatus(3);
                    Collection t = entity.getTranslationInfoList();
                    if (t == null || t.isEmpty()) {
                        viewModel.translationResult.postValue(new TranslateContent(1, null));
                    } else {
                        viewModel.translationResult.postValue(entity);
                    }
                }
            } catch (Exception e) {
                // Any exception from signing, the request or parsing is reported as a failure
                // instead of being thrown.
                this.viewModel.translationResult.postValue(new TranslateContent(1, null));
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Exceptions outside the inner block, such as a JSONException while building the
            // request, are rethrown unchecked to the caller.
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions (e.g. from JSONObject.put) through unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
