/*
 * SMS search source that runs each query on a TaskDispatcher. openItem queues an SmsQueryTask that
 * uses this provider's context and smsUri, and the ViewFader receives results when the task runs.
 */
package sms;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import app.ai.TaskDispatcher;
import app.search6.ResultCallback;
import app.search6.ViewFader;

public final class SmsSearchProvider implements ResultCallback {
    public static final Uri smsUri = Uri.parse("content://sms/");
    public final Context context;
    public final TaskDispatcher taskQueue;

    public SmsSearchProvider(Context context, TaskDispatcher taskQueue) {
        this.context = context;
        this.taskQueue = taskQueue;
    }

    @Override
    public final void deliverResults(int err, List data, int id, ViewFader callback) {
        // Ignores err, data and id and reports null to the callback, if one is given.
        if (callback != null) {
            callback.reportResult(null);
        }
    }

    @Override
    public final void openItem(Context context, String keyword, int limit, ViewFader callback) {
        SmsQueryTask queryTask = new SmsQueryTask(this, keyword, limit, callback);
        taskQueue.submit(queryTask);
    }

}
