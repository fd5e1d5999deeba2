/*
 * Receives widget search requests and runs each one on the executor as a WidgetSearchTask, which
 * reports back through the given ViewFader.
 */
package search.widget;

import app.ai.TaskDispatcher;

import app.camera.compat.CompatHelper;

import app.search.config.AppHelper;
import app.search.config.ColumnFactory;

import app.search6.ResultCallback;
import app.search6.ViewFader;

import ads_mobile_sdk.MessageBuilders;

import android.content.Context;

import java.util.List;

import logging.Logger;

public final class WidgetSearchImpl implements ResultCallback {
    /**
     * Shared cache of whether one particular package is installed: -1 unknown, 1 yes, 0 no.
     * WidgetSearchTask fills it.
     */
    public static int weatherAppInstalled = -1;
    public Context context;
    public ColumnFactory nativeService;
    public TaskDispatcher executor;
    public final CompatHelper recall = new CompatHelper("widget_recall", new AppHelper(11));

    @Override // app.search6.ResultCallback
    public final void deliverResults(int i, List list, int i2, ViewFader viewFader) {
        // This callback always reports a null result.
        if (viewFader != null) {
            viewFader.reportResult(null);
        }
    }

    @Override // app.search6.ResultCallback
    public final void openItem(Context context, String str, int i, ViewFader viewFader) {
        MessageBuilders.logError("search widget, query = ", str, "WidgetSearchImp");
        // Without nativeService the fader is never called. The executor must be set whenever
        // nativeService is.
        if (this.nativeService == null) {
            Logger.i("WidgetSearchImp", "search widget returned for INativeSearchService is null");
        } else {
            this.executor.submit(new WidgetSearchTask(this, str, viewFader));
        }
    }
}
