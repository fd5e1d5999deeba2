package app.dispatch5;

import android.content.Context;

import java.util.HashMap;

import app.imagesearch2.SearchCallback;
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult;
import com.mi.appfinder.ui.globalsearch.airag.bean.Status;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import network.RetrofitHelper;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import org.json.JSONObject;
import search.callback.SearchResultListener;

/**
 * A holder with a kind tag. As a query state (kind 7) it keeps the last query and, per source, the
 * query length at which that source gave no results; as camera size quirks it holds the extra
 * size quirk, null when the device has none; over a factory it holds the one object per process
 * that the factory makes on first use; as the image search's upload observer (kind 4) it hands the
 * uploaded file's uri to the SearchCallback in target (null when the upload failed). As the AI chat
 * request's callback (kind 21) it hands the streamed answer to the search's result listener in
 * target, one chunk per "data:" line, then Finish; a failed or empty answer hands on the Error
 * result in argument, which carries the retry.
 */
public final class SizeQuirks implements Observer<Object>, Callback {
    public final int kind;
    public final Object target;
    public final Object argument;
    public Object lastQuery = "";
    public final HashMap<Object, Integer> emptyResultLengths = new HashMap<>();
    public Object extraSizeQuirk;
    /** As camera size quirks: the camera that the excluded-sizes quirk checks, by its id in g ("0", "1"). */
    public CameraId excludedSizes;

    /** A camera's id, as the excluded-sizes quirk compares it. */
    public static final class CameraId {
        public String g;
    }

    public SizeQuirks(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public SizeQuirks(int kind) {
        this(kind, null, null);
    }

    public SizeQuirks(Object target) {
        this(0, target, null);
    }

    public SizeQuirks(Object target, Object argument) {
        this(1, target, argument);
    }

    private Object value;

    /** The held object, made by the factory on the first call and kept for later ones. */
    public synchronized Object getOrCreate(Context context) {
        if (value == null) {
            value = create(context);
        }
        return value;
    }

    /** Makes the object with the factory held in target, a function of the context. */
    public Object create(Context context) {
        return ((kotlin.jvm.functions.Function1) target).invoke(context);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object body) {
        try {
            String response = RetrofitHelper.decryptResponse(((ResponseBody) body).string(), false);
            ((SearchCallback) target).onResult(new JSONObject(response).getString("fileUri"));
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable error) {
        ((SearchCallback) target).onResult(null);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((SearchResultListener) target).setAiRageResult((AiRagResult) argument);
    }

    @Override
    public void onResponse(Call call, Response response) {
        SearchResultListener holder = (SearchResultListener) target;
        boolean answered = false;
        try {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                BufferedSource source = body.source();
                while (!source.exhausted()) {
                    String line = source.readUtf8Line();
                    if (line != null && line.startsWith("data:")) {
                        holder.setAiRageResult(new AiRagResult(Status.Pending, line.substring(line.startsWith("data: ") ? 6 : 5), new java.util.ArrayList<>(), null, null));
                        answered = true;
                    }
                }
            }
        } catch (IOException e) {
            answered = false;
        } finally {
            response.close();
        }
        holder.setAiRageResult(answered ? new AiRagResult(Status.Finish, "", new java.util.ArrayList<>(), null, null) : (AiRagResult) argument);
    }
}
