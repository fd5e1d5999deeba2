/*
 * Queries the cognition service for predicted apps and stores a filtered package list on the
 * StackAiEnginService it was built with. invoke sends a request bundle and parses the JSON in the
 * reply's data string into StackAiPredictInfo. It maps each app_list entry through ValueMapper,
 * then removes the excluded packages and any package the launcher map does not mark launchable. A
 * non-empty list is also reported as an event carrying its size.
 */
package com.mi.appfinder.ui.globalsearch.aipredict;


import app.cache.base.PlainSearchEvent;
import app.finder.startup.AppContext;

import app.task.LauncherPackages;
import app.task.ValueMapper;

import android.os.BaseBundle;
import android.os.Bundle;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.mi.appfinder.ui.globalsearch.aipredict.bean.StackAiPredictInfo;
import com.xiaomi.aicr.constant.ResultCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.jvm.functions.Function0;

import logging.Logger;

import app.tracking.SuggestionLoader;

public final class TopStackPredictTask implements Function0 {
    public final StackAiEnginService engine;

    public TopStackPredictTask(StackAiEnginService engine) {
        this.engine = engine;
    }

    @Override
    public final Object invoke() {
        StackAiPredictInfo predictInfo;
        StackAiEnginService ctx = this.engine;
        Bundle request;
        BaseBundle query;
        int status;
        String rawJson;
        Boolean result;
        Collection apps;

        request = new Bundle();
        request.putInt("Domain", 2);
        request.putInt("Capability", 4001);
        query = ctx.cognitionManager.query(request);
        // A reply without a Status key reads as -1, and any status other than the RESULT_OK code
        // skips parsing and leaves apps null.
        status = query.getInt("Status", -1);
        Logger.debug("StackAiEnginService", "getTopStackWidgetPredictFromAiServiceInternal: dataStatus " + status);
        if (status == ResultCode.RESULT_OK.getCode()) {
            Logger.debug("StackAiEnginService", "getTopStackWidgetPredictFromAiServiceInternal: query status true");
            rawJson = query.getString("data");
            Logger.debug("StackAiEnginService",
                    "getTopStackWidgetPredictFromAiServiceInternal: predictedStackCardInfoJson " + rawJson);
            predictInfo = new Gson().fromJson(rawJson, StackAiPredictInfo.class);
            apps = predictInfo != null ? predictInfo.app_list : null;
        } else {
            apps = null;
        }
        Logger.debug("StackAiEnginService",
                "getTopStackWidgetPredictFromAiServiceInternal: predictedStackCardInfo " + apps);
        // When apps is null, predictApps keeps its earlier list, which getTopStackWidgetPredict
        // has already emptied, so the task ends with FALSE.
        if (apps != null) {
            ctx.predictApps = (List<String>)
                    apps.stream()
                    .map(new ValueMapper(3))
                    .collect(Collectors.toList());
        }

        if (ctx.predictApps != null) {
            // For example, if the mapped names are com.miui.home and x.y, only x.y remains, since
            // the first is in excludedPackages.
            ctx.predictApps.removeAll(StackAiEnginService.excludedPackages);
        }

        List<String> predictList = ctx.predictApps;
        // Decided before the launchable filter, so the task returns TRUE even when that filter
        // later removes every package.
        boolean hasPredictApps = predictList != null && !predictList.isEmpty();
        if (hasPredictApps) {
            ArrayMap map = LauncherPackages.mapLaunchableApps(AppContext.context, ctx.predictApps);
            // Keeps only the packages the map marks launchable.
            ctx.predictApps.removeIf(packageName -> !Boolean.TRUE.equals(map.get(packageName)));
            Logger.i("StackAiEnginService", "getTopStackWidgetPredictFromAiServiceInternal: mPredictApps " + ctx.predictApps);
            PlainSearchEvent event = new PlainSearchEvent("ai_app_predict");
            ((HashMap) event.getSecondary()).put("size", ctx.predictApps.size());
            SuggestionLoader.updateOnMainThread(event, false, false, 3);
            result = Boolean.TRUE;
        } else {
            result = Boolean.FALSE;
        }

        return result;
    }
}
