/*
 * Sends one image-search request and publishes the outcome on the view model's imageSearchResult
 * LiveData. It builds a JSON body holding the search type and a single JPEG file entry. It signs
 * and sends the body with device info parameters and the config token, then parses the reply with
 * Gson into ImageSearchContent. isScanFinished is checked again after the request, after the null
 * check and after parsing, so a finished scan posts an empty content with code 7 instead of a
 * result. Failures post code 1 or 8 and call reportRequestFail; success posts the parsed content
 * after setStatus(3).
 */
package app.imagesearch2;

import kotlinx.coroutines.CoroutineScope;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.mi.ai.search.business.imageSearch.model.ImageSearchContent;

import config.AnswerConfig;
import app.registry.AiAnswerConfig;
import app.util5.CommonUtils;

import device.info.DeviceInfoHelper;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import network.RetrofitHelper;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function2;

public final class ImageSearchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageSearchViewModel viewModel;
    public final int searchType;
    public final String fileUri;
    /**
     * Start of the elapsed time reported through reportRequestTime once a non-null reply arrives.
     */
    public final long startTimeMillis;

    public ImageSearchTask(ImageSearchViewModel imageSearchViewModel, int searchType, String fileUri, long startTimeMillis, Continuation continuation) {
        super(2, continuation);
        this.viewModel = imageSearchViewModel;
        this.searchType = searchType;
        this.fileUri = fileUri;
        this.startTimeMillis = startTimeMillis;
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new ImageSearchTask(this.viewModel, this.searchType, this.fileUri, this.startTimeMillis, continuation);
    }

    @Override // Function2
    public final Object invoke(Object scope, Object continuation) {
        ImageSearchTask task = (ImageSearchTask) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        ImageSearchContent content;
        try {
            ImageSearchContent textContent = null;
            Unit unit = Unit.INSTANCE;
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            CommonUtils.throwOnFailure(result);
            ImageSearchViewModel imageSearchViewModel = this.viewModel;
            Application application = imageSearchViewModel.application;
            MutableLiveData searchResult = imageSearchViewModel.imageSearchResult;
            HashMap infoParams = DeviceInfoHelper.getInfoParams(application);
            JSONObject requestJson = new JSONObject();
            // The search type goes into the request body and is also the type passed to both
            // report calls.
            int i = this.searchType;
            requestJson.put("type", i);
            JSONObject fileInfo = new JSONObject();
            fileInfo.put("mimeType", "image/jpeg");
            fileInfo.put("fileUri", this.fileUri);
            JSONArray fileInfoList = new JSONArray();
            fileInfoList.put(fileInfo);
            requestJson.put("fileInfoList", fileInfoList);
            Log.d("ImageSearchViewModel", "realImageSearch: " + requestJson);
            try {
                String url = RetrofitHelper.aiChatCueUrl;
                AiAnswerConfig aiAnswerConfig = imageSearchViewModel.aiSearchConfig;
                // The token is null when aiSearchConfig is unset; otherwise the config is cast to
                // AnswerConfig to read it.
                String requestSigned = RetrofitHelper.requestSigned(url, infoParams,
                        aiAnswerConfig != null ? ((AnswerConfig) aiAnswerConfig).getToken() : null, requestJson.toString());
                // A scan that finished while the request was in flight drops the reply before it
                // is logged or parsed.
                if (imageSearchViewModel.isScanFinished) {
                    searchResult.postValue(new ImageSearchContent(7, null, null, null));
                    return unit;
                }
                Log.d("ImageSearchViewModel", "imageSearch: result: " + requestSigned);
                // A null reply counts as a request failure, reported with reason 1; a null parse
                // result is reported with reason 2.
                if (requestSigned == null) {
                    searchResult.postValue(new ImageSearchContent(1, null, null, null));
                    imageSearchViewModel.reportRequestFail(i, 1);
                    return unit;
                }
                if (imageSearchViewModel.isScanFinished) {
                    searchResult.postValue(new ImageSearchContent(7, null, null, null));
                    return unit;
                }
                // Type 4 is reported under metric 3 and any other type under 4, with the time
                // measured from startTimeMillis to now.
                imageSearchViewModel.reportRequestTime(i == 4 ? 3 : 4, System.currentTimeMillis() - this.startTimeMillis);
                // Gson gives null for an empty reply. Malformed JSON throws instead and lands in
                // the catch below, so it posts code 1 and reports reason 1.
                content = new Gson().fromJson(requestSigned, ImageSearchContent.class);
                if (content == null) {
                    searchResult.postValue(new ImageSearchContent(1, null, null, null));
                    imageSearchViewModel.reportRequestFail(i, 2);
                    return unit;
                }
                if (imageSearchViewModel.isScanFinished) {
                    searchResult.postValue(new ImageSearchContent(7, null, null, null));
                    return unit;
                }
                String text = content.getContent();
                // Non-empty text alone is enough for success; the text info list is checked only
                // when the text is null or empty.
                if (text != null && text.length() != 0) {
                    content.setStatus(3);
                    searchResult.postValue(content);
                    return unit;
                }
                Collection textInfoList = content.getTextInfoList();
                if (textInfoList != null && !textInfoList.isEmpty()) {
                    // textContent only marks that the list has entries; it points to the same
                    // object as content.
                    textContent = content;
                }
                if (textContent != null) {
                    content.setStatus(3);
                    searchResult.postValue(content);
                    return unit;
                }
                // Neither text nor text info: post code 8 and report it as a reason 2 failure.
                searchResult.postValue(new ImageSearchContent(8, null, null, null));
                imageSearchViewModel.reportRequestFail(i, 2);
                return unit;
            } catch (Exception e) {
                // Catches failures from the signed request and from parsing; a finished scan still
                // takes priority over reporting the error.
                if (imageSearchViewModel.isScanFinished) {
                    searchResult.postValue(new ImageSearchContent(7, null, null, null));
                    return unit;
                }
                searchResult.postValue(new ImageSearchContent(1, null, null, null));
                imageSearchViewModel.reportRequestFail(i, 1);
                return unit;
            }
        } catch (Throwable th) {
            // The outer catch covers the JSONException that JSONObject.put can throw while the
            // body is built, and passes it on unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared return type lets callers write throw rethrow(...); the method never returns
        // normally.
        throw (T) thrown;
    }
}
