/*
 * Waits for an initialization callback and reloads a CommercialWebViewActivity's web view once
 * every reported adapter has finished. It reads the adapter status map, treats any non-null status
 * that is not COMPLETE as unfinished, and only when none is unfinished and the activity still has
 * a web view does it queue a WebViewTask on the UI thread.
 */
package app.util7;

import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity;

import java.util.Iterator;
import java.util.Map;

import app.status.AdapterStatusProvider;
import app.status.InitializationListener;
import app.status.InitializationState;
import app.status.ServiceStatus;

public final class AdsInitListener implements InitializationListener {
    public final CommercialWebViewActivity activity;

    public AdsInitListener(CommercialWebViewActivity commercialWebViewActivity) {
        this.activity = commercialWebViewActivity;
    }

    @Override
    public final void onInitializationComplete(AdapterStatusProvider adapterStatusProvider) {
        CommercialWebViewActivity commercialWebViewActivity = this.activity;
        Map adapterStatusMap = adapterStatusProvider.getAdapterStatusMap();
        // An empty map posts nothing, even though no adapter is unfinished.
        if (adapterStatusMap.isEmpty()) {
            return;
        }
        boolean allComplete = true;
        Iterator it = adapterStatusMap.keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ServiceStatus adapterStatus = (ServiceStatus) adapterStatusMap.get((String) it.next());
            // A null status is skipped rather than counted as unfinished. The loop does not stop
            // at the first unfinished adapter, but the outcome is the same.
            if (adapterStatus != null && adapterStatus.getInitializationState() != InitializationState.COMPLETE) {
                allComplete = false;
            }
        }
        if (allComplete && commercialWebViewActivity.webView != null) {
            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise.
            commercialWebViewActivity.runOnUiThread(new WebViewTask(commercialWebViewActivity, 1));
        }
    }
}
