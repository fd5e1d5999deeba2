package app.dispatch5;

import android.content.Context;

import java.util.HashMap;

import app.imagesearch2.SearchCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import network.RetrofitHelper;
import okhttp3.ResponseBody;
import org.json.JSONObject;

/**
 * A holder with a kind tag. As a query state (kind 7) it keeps the last query and, per source, the
 * query length at which that source gave no results; as camera size quirks it holds the extra
 * size quirk, null when the device has none; over a factory it holds the one object per process
 * that the factory makes on first use; as the image search's upload observer (kind 4) it hands the
 * uploaded file's uri to the SearchCallback in target (null when the upload failed).
 */
public final class SizeQuirks implements Observer<Object> {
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
}
