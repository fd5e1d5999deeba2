// Stand-in for the mediation ad SDK's report upload (not served by any registry): there is no
// report server, so each executed report is kept in the sent list.
package com.xiaomi.miglobaladsdk.report;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportTask {
    public static final List<ReportParams> sent = new CopyOnWriteArrayList<>();

    private final ReportParams params;

    public ReportTask(Context context, ReportParams params) {
        this.params = params;
    }

    public void execute() {
        sent.add(params);
    }
}
