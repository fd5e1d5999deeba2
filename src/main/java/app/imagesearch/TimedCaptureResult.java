/*
 * Camera capture result that passes each query to delegate when one is set. Without a delegate it
 * answers with defaults: the UNKNOWN constants, 1 from b(), and its own timestamp from d(). The
 * three constructors fill data, delegate and timestamp differently, so which methods work depends
 * on how the object was built.
 */
package app.imagesearch;

import app.dispatch2.CaptureException;

import H.CameraCaptureResult;
import H.TagBundle;
import H.x_2;
import H.y_2;
import H.AwbState;

import android.util.Log;

import app.search4.SearchableController;

import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity;

import java.util.ArrayList;

/**
 * 拍摄结果
 *
 */
public final class TimedCaptureResult implements CameraCaptureResult {
    /**
     * Holds a controller, a session object or a parent result, depending on the constructor. a()
     * casts it.
     */
    public Object data;
    public Object delegate;
    /**
     * -1 means no timestamp. In that case d() throws unless a delegate answers.
     */
    public final long timestamp;

    @Override
    public TagBundle a() {
        // Callers must only use this when data holds a TagBundle; anything else fails the cast.
        return (TagBundle) data;
    }

    @Override
    public int b() {
        return delegate != null ? ((CameraCaptureResult) delegate).b() : 1;
    }

    @Override
    public long d() {
        // The delegate comes first: its timestamp wins even when this object has its own.
        if (delegate != null) {
            return ((CameraCaptureResult) delegate).d();
        }
        if (timestamp != -1) {
            return timestamp;
        }
        throw new IllegalStateException("No timestamp is available.");
    }

    /**
     * Logs the failure, then casts delegate to ImageSearchCameraActivity to show the camera error.
     * It only works when delegate holds that activity.
     */
    public void onCaptureError(CaptureException exception) {
        Log.e("ImageSearchCameraActivity", "拍摄失败: " + exception.getMessage());
        ((ImageSearchCameraActivity) delegate).showCameraError();
    }

    @Override
    public AwbState i() {
        return delegate != null ? ((CameraCaptureResult) delegate).i() : AwbState.UNKNOWN;
    }

    @Override
    public x_2 q() {
        return delegate != null ? ((CameraCaptureResult) this.delegate).q() : x_2.UNKNOWN;
    }

    @Override
    public y_2 t() {
        return delegate != null ? ((CameraCaptureResult) this.delegate).t() : y_2.UNKNOWN;
    }

    // 构造函数
    public TimedCaptureResult(SearchableController controller) {
        // The timestamp is the wall-clock time of construction, in milliseconds.
        this.data = controller;
        this.delegate = new ArrayList<>();
        this.timestamp = System.currentTimeMillis();
    }

    public TimedCaptureResult(Object dataIn, long timestampIn, Object sessionIn) {
        // The arguments cross over: the first becomes delegate and the third becomes data.
        this.delegate = dataIn;
        this.data = sessionIn;
        this.timestamp = timestampIn;
    }

    public TimedCaptureResult(long timestampIn, Class clazz, TimedCaptureResult parentResult) {
        this.timestamp = timestampIn;
        // Stores the class as delegate and the parent result as data.
        this.delegate = clazz;
        this.data = parentResult;
    }
}
