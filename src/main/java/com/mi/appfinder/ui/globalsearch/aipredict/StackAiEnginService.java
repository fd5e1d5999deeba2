/*
 * Holds the app-wide prediction state for the top stack as a singleton. getTopStackWidgetPredict
 * empties the current list. When AI is enabled and the cognition manager is connected, it runs
 * TopStackPredictTask under a timing wrapper. It then reads back predictApps, which the task
 * replaces when it gets a result. The task writes into this object's fields and reads the static
 * excluded-package list, so the two classes share this state.
 */
package com.mi.appfinder.ui.globalsearch.aipredict;

import app.perf.PerformanceTracker;

import app.search.expression.TaggedHolder;

import com.xiaomi.aicr.cognition.CognitionManager;

import logging.Logger;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class StackAiEnginService {

    /** The one service the app's start connects. */
    public static final StackAiEnginService INSTANCE = new StackAiEnginService();

    /**
     * Recomputed at the end of every getTopStackWidgetPredict call: true only when predictApps is
     * non-null and non-empty.
     */
    public static boolean hasPredictApps;
    /**
     * Package names that TopStackPredictTask strips from each prediction with removeAll.
     */
    public static final ArrayList excludedPackages;
    static {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.android.systemui");
        list.add("com.android.settings:remote");
        list.add("com.mi.android.globalminusscreen");
        list.add("com.microsoft.appmanager");
        list.add("com.google.android.gms");
        list.add("com.miui.home");
        excludedPackages = list;
    }


    public boolean aiEnabled;
    public CognitionManager cognitionManager;
    public List<String> predictApps;
    public final TaggedHolder cache = new TaggedHolder(25, false);
    public final ServiceListener listener = new ServiceListener();

    /**
     * Hears the cognition service connect and disconnect; it holds the manager only weakly, the
     * service's field keeps it.
     */
    public static final class ServiceListener implements CognitionManager.ConnectionListener {
        public WeakReference<CognitionManager> managerRef;

        @Override
        public void onServiceConnected() {
            Logger.debug("StackAiEnginService", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected() {
            Logger.debug("StackAiEnginService", "onServiceDisconnected");
        }
    }

    public final List getTopStackWidgetPredict() {
        List<String> list = predictApps;
        List<String> predictList;
        if (list != null) {
            // Emptied in place, so a list returned by an earlier call also becomes empty. If
            // nothing replaces it, this same empty list is what gets returned.
            list.clear();
        }
        if (this.aiEnabled && cognitionManager != null && cognitionManager.isConnected()) {
            PerformanceTracker.INSTANCE.measureDuration("ai_app_predict", "app_rec", new TopStackPredictTask(this));
        }

        predictList = predictApps;
        hasPredictApps = predictList != null && !predictList.isEmpty();
        return predictApps;
    }
}
